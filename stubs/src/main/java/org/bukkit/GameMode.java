// Stand-in for the Bukkit API's GameMode: how a player plays (survival, creative, adventure, spectator).
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR;
}
