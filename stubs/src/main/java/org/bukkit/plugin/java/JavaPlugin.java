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
}
