/*
 * Two enum constants for the temperature scales, Celsius and Fahrenheit.
 */
package com.zalrafen.environment;

public enum TemperatureUnitsType {
	celsius,
	fahrenheit,
}
