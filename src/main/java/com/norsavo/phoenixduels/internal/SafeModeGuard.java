package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tells players why a feature is locked in Safe Mode and reminds admins of the cause on join.
 */
public final class SafeModeGuard implements Listener {

    /** Minimum time between two locked-feature messages to the same player. */
    private static final long MESSAGE_COOLDOWN_MILLIS = 2000L;

    private final PhoenixDuels plugin;
    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();
    /**
     * Not volatile; enable and disable are expected on one thread.
     */
    private boolean enabled;

    public SafeModeGuard(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Idempotent; registers the listener once and reminds admins who are already online.
     */
    public void enable() {
        if (this.enabled) {
            return;
        }
        this.enabled = true;
        this.plugin.getEventBus().registerListener(this);
        // Players already online won't get the join reminder, so remind them now.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("phoenixduels.admin")) {
                Duels.getScheduler().runSync(player, () -> remindAdmin(player));
            }
        }
    }

    /**
     * Idempotent; clearing the cooldowns means the next locked message after re-enabling is sent
     * right away.
     */
    public void disable() {
        if (!this.enabled) {
            return;
        }
        this.enabled = false;
        this.plugin.getEventBus().unregisterListener(this);
        this.lastMessage.clear();
    }

    /**
     * Tells the sender why the feature they touched is off, rate-limited per player.
     */
    public void tellLocked(CommandSender sender, String key) {
        // Only players are rate-limited; the console always gets the message.
        if (sender instanceof Player) {
            UUID uuid = ((Player) sender).getUniqueId();
            long now = System.currentTimeMillis();
            Long last = this.lastMessage.get(uuid);
            // Messages within 2000 ms of the last one are dropped, and the timestamp is only
            // updated when a message is sent.
            if (last != null && now - last < MESSAGE_COOLDOWN_MILLIS) {
                return;
            }
            this.lastMessage.put(uuid, now);
        }
        Translations.send(sender, Translations.t(key));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (player.hasPermission("phoenixduels.admin")) {
            // Remind after a short delay.
            Duels.getScheduler().runSync(player, () -> remindAdmin(player), 60L);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Forget the cooldown so the map doesn't grow with players who have left.
        this.lastMessage.remove(event.getPlayer().getUniqueId());
    }

    private void remindAdmin(Player player) {
        if (!player.isOnline() || !this.plugin.isSafeMode()) {
            // The player may have left or Safe Mode may have ended since this was scheduled.
            return;
        }
        Translations.send(player, Translations.t("safe-mode.admin-join",
                "%reason%", this.plugin.getPlatform().describeLicenseProblem()));
    }
}
