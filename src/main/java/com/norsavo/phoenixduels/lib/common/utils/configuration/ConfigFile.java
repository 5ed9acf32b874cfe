package com.norsavo.phoenixduels.lib.common.utils.configuration;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file of the plug-in's data folder edited by path, outside any settings object. It is read
 * when made; a missing or unreadable file starts empty.
 */
public class ConfigFile extends YamlConfiguration {
    private final ServerPlugin plugin;
    private final File file;

    public ConfigFile(ServerPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), fileName);
        // A missing file leaves the object empty, and no file exists until saveConfig().
        if (file.exists()) {
            try {
                load(file);
            } catch (Exception ex) {
                // A read error is logged and not thrown, so the plug-in goes on with whatever was
                // loaded.
                plugin.getLogger().error("Could not read " + fileName, ex);
            }
        }
    }

    /**
     * Writes the file; a failure is logged.
     */
    public void saveConfig() {
        try {
            save(file);
        } catch (IOException ex) {
            plugin.getLogger().error("Could not write " + file.getName(), ex);
        }
    }
}
