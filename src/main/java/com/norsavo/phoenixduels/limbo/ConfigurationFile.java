package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * A settings object that owns its file of the plug-in's data folder, bound by {@link #init}.
 */
public abstract class ConfigurationFile extends Configuration {
    private transient ConfigurationWorker worker;

    /**
     * Binds this object to the file (also the name of its source in the plug-in's jar), through
     * the running plug-in; the file is read by the worker's validate.
     */
    public ConfigurationFile init(String fileName) {
        // The running plug-in must be a ServerPlugin, or the cast throws ClassCastException. Each
        // call makes a new worker that replaces the earlier one.
        this.worker = new ConfigurationWorker((ServerPlugin) PhoenixDuelsAPI.getPluginInstance(), this, fileName);
        return this;
    }

    /**
     * The worker of the file; null before {@link #init}.
     */
    public ConfigurationWorker getWorker() {
        return worker;
    }
}
