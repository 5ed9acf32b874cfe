// Stand-in for the Bukkit API's Plugin: a plug-in loaded by the server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();

    PluginDescriptionFile getDescription();
}
