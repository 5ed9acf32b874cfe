package com.norsavo.phoenixduels.lib.common.utils.utility;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class BukkitUtil {

    private BukkitUtil() {
    }

    /** Runs the task on the server's main thread, on the next tick. */
    public static void runSync(ServerPlugin plugin, Runnable task) {
        // runTask takes a Bukkit plugin, so the result of the wrapper's getOriginal is passed
        // rather than the wrapper itself.
        Bukkit.getScheduler().runTask(plugin.getOriginal(), task);
    }

    /** Turns "&" colour codes into the server's colour codes. */
    public static String translateColorCodes(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** The players in the location's world within the distance of it. */
    public static List<Player> getNearbyPlayers(Location location, double distance) {
        List<Player> players = new ArrayList<>();
        // Squared distances are compared to skip a square root for each player: a distance of 5 is
        // checked against 25.
        double squared = distance * distance;
        // Only this world's players are scanned, since distanceSquared throws for locations in
        // different worlds.
        for (Player player : location.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(location) <= squared) players.add(player);
        }
        return players;
    }
}
