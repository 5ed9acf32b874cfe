// Stand-in for the Bukkit API's OfflinePlayer: a player known to the server, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();
}
