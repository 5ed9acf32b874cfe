// Stand-in for the Bukkit API's PluginManager: listener registration and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);

    Plugin[] getPlugins();

    Plugin getPlugin(String name);

    /** Calls the plug-in's onDisable and leaves it disabled. */
    void disablePlugin(Plugin plugin);
}
