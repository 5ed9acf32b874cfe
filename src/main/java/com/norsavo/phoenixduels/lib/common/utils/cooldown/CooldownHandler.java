package com.norsavo.phoenixduels.lib.common.utils.cooldown;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Per-player cooldowns of one kind (e.g. a "you can't do that" message), by player id.
 */
public class CooldownHandler {
    /** When each player's cooldown ends, in epoch milliseconds. */
    private final Map<UUID, Long> endTimes = new ConcurrentHashMap<>();

    /** Whether the player's cooldown is still running. */
    public boolean haveCooldown(Player player) {
        Long end = endTimes.get(player.getUniqueId());
        if (end == null) return false;
        if (end > System.currentTimeMillis()) return true;
        // The two-argument remove leaves an entry restarted meanwhile by addCooldown.
        endTimes.remove(player.getUniqueId(), end);
        return false;
    }

    /** Starts (or restarts) the player's cooldown for that many seconds. */
    public void addCooldown(Player player, double seconds) {
        // Fractions are kept to the millisecond: 1.5 seconds is 1500 ms. Zero or a negative value
        // ends at once.
        endTimes.put(player.getUniqueId(), System.currentTimeMillis() + (long) (seconds * 1000D));
    }

    /**
     * True, and starts a cooldown of that many seconds, when the player has none running; false
     * (leaving the running one as it is) otherwise.
     */
    public boolean checkAndUseCooldown(Player player, double seconds) {
        if (haveCooldown(player)) return false;
        addCooldown(player, seconds);
        return true;
    }
}
