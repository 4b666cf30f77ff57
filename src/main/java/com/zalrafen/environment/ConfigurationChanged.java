/*
 * Callback that EvsConfigFile calls after each change to its configuration values.
 */
package com.zalrafen.environment;

public interface ConfigurationChanged {
    void onConfigurationChanged();
}
