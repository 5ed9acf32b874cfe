package com.norsavo.phoenixduels.sdk.api.config;

/**
 * The plug-in's main settings as the SDK reads them.
 */
public interface PluginConfiguration {

    DatabaseConfiguration getDatabase();
}
