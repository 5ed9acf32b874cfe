package com.norsavo.phoenixduels.sdk.api.plugin;

import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;

/**
 * What the plug-in shows of itself to its API users: its settings and its event bus.
 */
public interface Plugin {

    PluginConfiguration getConfiguration();

    ServerEventBus getEventBus();
}
