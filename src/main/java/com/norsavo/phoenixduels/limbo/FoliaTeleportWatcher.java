package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * On Folia the teleport event does not reach plug-ins for every teleport, so this watches where
 * each online player is, tick by tick, and takes a jump (another world, or farther than a player
 * can move in a tick) as a teleport. When a registered rule blocks it, the player is put back.
 */
public class FoliaTeleportWatcher {
    /** A move longer than this within one tick counts as a teleport (blocks, squared). */
    private static final double TELEPORT_DISTANCE_SQUARED = 10D * 10D;

    /** Decides whether a teleport of the player from one place to another must be undone. */
    @FunctionalInterface
    public interface TeleportRule {
        boolean blocks(Player player, Location from, Location to);
    }

    /**
     * Static, so all watchers share the rules; each owner key holds at most one rule.
     */
    private static final Map<Object, TeleportRule> RULES = new ConcurrentHashMap<>();

    private final ServerPlugin plugin;
    /**
     * Written from each player's thread and pruned from the repeating task, hence a concurrent
     * map.
     */
    private final Map<UUID, Location> lastLocations = new ConcurrentHashMap<>();
    private Task task;

    public FoliaTeleportWatcher(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /** Adds (or replaces) the rule of this owner. */
    public static void register(Object owner, TeleportRule rule) {
        RULES.put(owner, rule);
    }

    public static void unregister(Object owner) {
        RULES.remove(owner);
    }

    /** Starts watching, each tick, every online player on that player's own thread. */
    public void start() {
        // Calling start again while running does nothing.
        if (task != null) return;
        task = plugin.getScheduler().scheduleSync(() -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // On Folia a player may be read only on the thread that owns them, so each check
                // is run through the player's scheduler.
                plugin.getScheduler().execute(player, () -> check(player));
            }
            // Players who left are dropped, so after a rejoin the first sight only records the
            // location and is not taken as a jump.
            lastLocations.keySet().removeIf(id -> Bukkit.getPlayer(id) == null);
        }, 1L, 1L);
    }

    public void stop() {
        if (task != null) task.cancel();
        task = null;
        // Cleared so that a restart does not compare against stale positions.
        lastLocations.clear();
    }

    private void check(Player player) {
        Location now = player.getLocation();
        // The first sight of a player only records where they are.
        Location before = lastLocations.put(player.getUniqueId(), now);
        if (before == null || !isTeleport(before, now)) return;
        // The first rule that blocks decides; later rules are not asked.
        for (TeleportRule rule : RULES.values()) {
            if (rule.blocks(player, before, now)) {
                // The old location is stored before the teleport back, so on the next tick the
                // return jump is not checked as a teleport.
                lastLocations.put(player.getUniqueId(), before);
                plugin.getScheduler().teleport(player, before);
                return;
            }
        }
    }

    private static boolean isTeleport(Location from, Location to) {
        // Worlds are compared by reference; a change of world always counts.
        if (from.getWorld() != to.getWorld()) return true;
        // Strictly more than 10 blocks; a move of exactly 10 is not a teleport.
        return from.distanceSquared(to) > TELEPORT_DISTANCE_SQUARED;
    }
}
