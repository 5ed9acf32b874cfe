/*
 * Loads and reconciles each player's stored data on join, shows admins update notices and an
 * edition reminder, and disposes cached player data on quit. Players who quit during a match are
 * held in pendingRemovals. Their cached data is disposed only when a later MatchPlayerLeaveEvent
 * or MatchEndEvent reports them. A rejoin before that unmarks them and skips the join load.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.BukkitPlatform;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.UpdateNotices;
import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayersListener implements Listener {

    private final PlayersManager manager;
    /**
     * Concurrent set of UUIDs whose data disposal waits until their match releases them.
     */
    private final Set<UUID> pendingRemovals = ConcurrentHashMap.newKeySet();

    public PlayersListener(PlayersManager manager) {
        this.manager = manager;
    }

    /**
     * LOWEST priority makes this load start before handlers at later priorities run for the same
     * join.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    protected void loadDataOnJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Applies to a player who quit mid-match and came back before disposal. Their data was
        // never disposed, so it is not reloaded, and removing the mark cancels the pending
        // disposal.
        if (pendingRemovals.remove(player.getUniqueId())) return;
        // Captured now so the async callback can schedule its work against the join location.
        Location joinLocation = player.getLocation();

        manager.refreshBeforeJoin(player.getUniqueId());
        manager.fetchPlayerDataAsync(player).thenAccept(data -> {
            // Restore mode puts back the saved inventory and potion effects. It saves again only
            // when a match inventory had been cached.
            if (Duels.getConfiguration().isMatchRestoreLastInventory()) {
                Duels.getScheduler().execute(joinLocation, () -> {
                    // The player may have logged out before the async fetch finished.
                    if (!player.isOnline()) return;

                    boolean hadMatchInventory = data.getCachedInventory() != null;
                    data.restoreInventory(player);
                    data.restorePotions(player);
                    if (hadMatchInventory) {
                        manager.saveAfterInventoryChange(player, data);
                    }
                });
                return;
            }

            // Without restore, leftover match data is discarded. A cached match inventory also
            // clears the live inventory, and the cleared state is marked dirty and saved right
            // away.
            boolean hadMatchInventory = data.getCachedInventory() != null;
            boolean hadCachedData = hadMatchInventory || data.getCachedPotionEffects() != null;

            if (hadMatchInventory) {
                Duels.getScheduler().execute(joinLocation, () -> {
                    if (!player.isOnline()) return;

                    InventoryUtil.clearPlayerInventory(player);
                    data.unsafeSetCachedInventory(null);
                    data.unsafeSetCachedPotionEffects(null);
                    data.getPlayerHolder().markDirty();
                    manager.saveAfterInventoryChange(player, data);
                });
                return;
            }

            // Only potion effects were cached, or nothing was, so the caches are dropped without
            // touching the inventory.
            data.unsafeSetCachedInventory(null);
            data.unsafeSetCachedPotionEffects(null);

            // Persist the cleared cache if the player had leftover match data.
            if (hadCachedData) {
                data.getPlayerHolder().markDirty();
            }
        });
    }

    @EventHandler
    protected void notifyUpdateOnJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UpdateNotifier updateNotifier = BukkitPlatform.getInstance().getUpdateNotifier();
        // Shows only to holders of the admin permission, when a notifier exists, notices are
        // enabled, and an update is available or was just applied. It runs 20 ticks after the
        // join.
        if (updateNotifier != null &&
                Duels.getConfiguration().isNotifyIfNewVersion() &&
                player.hasPermission("phoenixduels.admin") &&
                (updateNotifier.needUpdate() || updateNotifier.isJustUpdated())) {
            Duels.runSyncFor(Duels.getScheduler(), player, () -> {
                if (!player.isOnline()) return;
                UpdateNotices.join(player, updateNotifier);
            }, 20L);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    protected void onRemindPlayer(PlayerJoinEvent event) {
        // The reminder is only sent on the LITE edition, to admins with the join reminder enabled,
        // 50 ticks after the join.
        if (Duels.getEdition() != Edition.LITE) return;

        Player player = event.getPlayer();
        if (!Duels.getConfiguration().isJoinReminder() || !player.hasPermission("phoenixduels.admin")) return;

        Duels.runSyncFor(Duels.getScheduler(), player, () -> {
            if (!player.isOnline()) return;

            // Each translation lookup returns an array, and only its first line is used.
            TextComponent title = new TextComponent(Translations.t("plans.reminder.title")[0] + "\n\n");
            TextComponent info = new TextComponent(ChatColor.GRAY + Translations.t("plans.reminder.info")[0]);

            // Yellow link text sits between gray before and after parts. Clicking opens the
            // product page and hovering shows a hint.
            TextComponent premiumLink = new TextComponent(Translations.t("plans.reminder.premium-before")[0] + ChatColor.YELLOW + Translations.t("plans.reminder.premium-link")[0] + ChatColor.GRAY + Translations.t("plans.reminder.premium-after")[0] + "\n\n");
            premiumLink.setColor(ChatColor.GRAY);
            premiumLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(Translations.t("plans.reminder.premium-hover")[0])}));
            premiumLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.plugin-vendor.example/products/arena-plugin"));

            TextComponent discordLink = new TextComponent(Translations.t("plans.reminder.discord")[0]);
            discordLink.setColor(ChatColor.DARK_PURPLE);
            discordLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(Translations.t("plans.reminder.discord-hover")[0])}));
            discordLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://plugin-vendor.example/media/discord"));

            TextComponent message = new TextComponent(title);
            message.addExtra(info);
            message.addExtra(premiumLink);
            message.addExtra(discordLink);
            message.addExtra(ChatColor.DARK_PURPLE + Translations.t("plans.reminder.enjoy")[0]);

            // Blank lines frame the clickable message. The same two links also go to
            // Bedrock.sendLink, and a dark gray plans.reminder.change line follows.
            player.sendMessage(" ");
            player.spigot().sendMessage(message);
            Bedrock.sendLink(player, "https://www.plugin-vendor.example/products/arena-plugin");
            Bedrock.sendLink(player, "https://plugin-vendor.example/media/discord");
            player.sendMessage(ChatColor.DARK_GRAY + Translations.t("plans.reminder.change")[0]);
            player.sendMessage(" ");
        }, 50L);
    }

    /**
     * MONITOR priority runs after every other quit handler at lower priorities.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onPlayerQuit(PlayerQuitEvent event) {
        UUID uniqueId = event.getPlayer().getUniqueId();
        // Still in a match: dispose the cached data once the player leaves it
        if (ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(uniqueId)) {
            pendingRemovals.add(uniqueId);
        } else {
            manager.disposeCachedPlayerData(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchPlayerLeave(MatchPlayerLeaveEvent event) {
        UUID uniqueId = event.getPlayer().getUniqueId();
        // Disposes only players marked on quit. Players who quit outside a match were disposed
        // then, and rejoiners were unmarked on join.
        if (pendingRemovals.remove(uniqueId)) {
            manager.disposeCachedPlayerData(uniqueId);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchEnd(MatchEndEvent event) {
        // Catches players still marked when the match ends by checking every team player of the
        // match.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        for (MatchPlayer matchPlayer : match.getTeamsPlayers()) {
            UUID uniqueId = matchPlayer.getUniqueId();
            if (pendingRemovals.remove(uniqueId)) {
                manager.disposeCachedPlayerData(uniqueId);
            }
        }
    }
}
