/*
 * Player taking part in a match, with spawn point, alive and connection flags, and kill and death
 * counts.
 */
package com.norsavo.phoenixduels.api.match.players;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface MatchPlayer {
    UUID getUniqueId();
    String getName();

    Location getSpawnLocation();
    boolean isAlive();
    boolean isDisconnected();
    int getKills();
    int getDeaths();

    /**
     * Bukkit returns null when no player with this id is online.
     */
    default Player bukkit() {
        return Bukkit.getPlayer(getUniqueId());
    }
}
