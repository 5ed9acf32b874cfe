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
