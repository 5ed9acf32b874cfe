// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class. The stand-in
// server sets its name and data folder before it calls onLoad.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name = getClass().getSimpleName();
    private File dataFolder = new File("plugins", name);
    private Logger logger = Logger.getLogger(name);

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * A file packed in the plug-in's jar, read through the plug-in class's class loader; null when absent.
     */
    public java.io.InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        return getClass().getClassLoader().getResourceAsStream(filename);
    }


    private boolean enabled;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Called by the server's plug-in loader when it enables or disables the plug-in.
     */
    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The command that this plug-in's plugin.yml declares under that name; null when the name is
     * not one of this plug-in's commands.
     */
    public org.bukkit.command.PluginCommand getCommand(String name) {
        org.bukkit.command.PluginCommand command = org.bukkit.Bukkit.getPluginCommand(name.toLowerCase(java.util.Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * Called by the server after it built the plug-in, before any plug-in is enabled.
     */
    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }


    /**
     * The loaded plug-in whose main class is the given class.
     *
     * @throws IllegalArgumentException when no such plug-in is loaded
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin plugin : org.bukkit.Bukkit.getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin))
                return clazz.cast(plugin);
        }
        throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in");
    }
}
