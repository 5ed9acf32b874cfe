/*
 * Holds a single static plugin reference. setPluginInstance must run first, or getPluginInstance
 * throws NullPointerException with the message "API not initialized".
 */
package com.norsavo.phoenixduels.api;

import java.util.Objects;

public class PhoenixDuelsAPI {
    private static DuelsPlugin PLUGIN_INSTANCE;

    public static DuelsPlugin getPluginInstance() {
        return Objects.requireNonNull(PLUGIN_INSTANCE, "API not initialized");
    }

    public static void setPluginInstance(DuelsPlugin pluginInstance) {
        PLUGIN_INSTANCE = pluginInstance;
    }
}
