// Stand-in for the Bukkit API's Server: what the server offers through Bukkit's static methods.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID uniqueId);

    OfflinePlayer getOfflinePlayer(UUID uniqueId);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
