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
        PENDING.remove();
        if (pending == null) {
            // Built outside the loader (as in a test): named after its class, in plugins/<name>.
            String name = getClass().getSimpleName().isEmpty() ? "Plugin" : getClass().getSimpleName();
            pending = new Object[] {new PluginDescriptionFile(new java.io.ByteArrayInputStream(
                    ("name: " + name + "\nversion: '0'\nmain: " + getClass().getName()).getBytes(java.nio.charset.StandardCharsets.UTF_8))),
                    new File("plugins", name)};
        }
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
        // Unlike Bukkit, this stub does not retry under the "<plugin name>:<command>" form when
        // the plain name misses.
        org.bukkit.command.PluginCommand command = org.bukkit.Bukkit.getPluginCommand(name.toLowerCase(java.util.Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * A file packed in the plug-in's jar, read through the plug-in class's class loader; null when absent.
     */
    public java.io.InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /**
     * The loaded plug-in whose main class is the given class.
     *
     * @throws IllegalArgumentException when no such plug-in is loaded
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Takes the first loaded plug-in that is an instance of clazz; Bukkit finds it through
        // clazz's class loader.
        for (Plugin plugin : org.bukkit.Bukkit.getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin))
                return clazz.cast(plugin);
        }
        throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in");
    }
    private String name = getClass().getSimpleName();
}
