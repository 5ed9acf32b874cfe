// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class. The stand-in
// server hands the plug-in its description and data folder before it builds the main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;
    private boolean enabled;

    protected JavaPlugin() {
        Object[] pending = PENDING.get();
        if (pending == null) throw new IllegalStateException("JavaPlugin requires to be created by the server's plugin loader");
        this.description = (PluginDescriptionFile) pending[0];
        this.dataFolder = (File) pending[1];
        this.logger = Logger.getLogger(description.getName());
    }

    /**
     * Called by the server's plugin loader just before it builds a plug-in's main class.
     */
    public static void prepare(PluginDescriptionFile description, File dataFolder) {
        PENDING.set(new Object[] {description, dataFolder});
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * The command that this plug-in's plugin.yml declares under that name; null when the name is
     * not one of this plug-in's commands.
     */
    public org.bukkit.command.PluginCommand getCommand(String name) {
        org.bukkit.command.PluginCommand command = org.bukkit.Bukkit.getPluginCommand(name.toLowerCase(java.util.Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }
}
