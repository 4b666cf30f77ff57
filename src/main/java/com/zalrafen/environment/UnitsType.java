/*
 * Measurement systems; getUnitsType matches stored Units strings against these names exactly.
 */
package com.zalrafen.environment;

public enum UnitsType {
	imperial,
	metric,
}
