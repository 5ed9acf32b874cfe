/*
 * Gives a plugin a YAML-backed storage object whose fields live in the subclass itself, because it
 * passes itself to an AsyncConfigurationWorker as the configuration. Call load() to open and
 * validate the file, save(true) to queue a write or save(false) to write at once, and unload() to
 * close the worker.
 */
package com.norsavo.phoenixduels.lib.common.services.services.storage;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.AsyncConfigurationWorker;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import lombok.Getter;

@Getter
public abstract class PluginStorageObject extends Configuration {
    protected final ServerPlugin plugin;
    protected final AsyncConfigurationWorker worker;

    public PluginStorageObject(ServerPlugin plugin) {
        // Defaults to "cache.yml" as both the source and the target file.
        this(plugin, "cache.yml");
    }

    public PluginStorageObject(ServerPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.worker = new AsyncConfigurationWorker(plugin, this, fileName, fileName);
    }

    public PluginStorageObject(ServerPlugin plugin, String sourceFileName, String targetFileName) {
        this.plugin = plugin;
        this.worker = new AsyncConfigurationWorker(plugin, this, sourceFileName, targetFileName);
    }

    public void load() throws Exception {
        // Silent mode is set before open and validate.
        worker.setSilent(true);
        worker.open();
        worker.validate();
    }

    public void unload() {
        worker.close();
    }

    public void save(boolean async) {
        if (async) {
            worker.save();
        } else {
            worker.saveNow();
        }
    }
}
