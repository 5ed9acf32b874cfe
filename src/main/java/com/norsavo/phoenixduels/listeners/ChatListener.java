/*
 * Sends chat from players in a match to their arena or their team instead of the public chat, and
 * copies it to the console and to online holders of the spy permission who are not already
 * recipients. The join and world-change handlers keep the set of spy holders current by rechecking
 * that permission.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * The ChatListener class is responsible for handling the chat in the match
 * system.
 */
public class ChatListener implements Listener {

    private final PlayersManager manager;
    /**
     * A concurrent set, because the chat handler reads it off the main thread while the join and
     * world-change handlers write to it.
     */
    private final Set<UUID> admins = ConcurrentHashMap.newKeySet();

    public ChatListener(PlayersManager manager) {
        this.manager = manager;
    }

    /**
     * Handle the player chat event in the match system.
     *
     * @param event The player chat event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // With match chat disabled, the event is left untouched and goes to normal chat.
        if (!Duels.getConfiguration().isMatchChatEnabled())
            return;
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(playerUUID);
        if (matchPlayer == null)
            return;
        ArenaMatch match = matchPlayer.getMatch();
        MatchTeam team = match.getTeamByPlayer(player);
        if (team == null)
            return;
        // In free-for-all matches every sender gets the same party label; otherwise the name is
        // coloured with the team colour.
        String playerLabel = (match.getSettings().isFFA()) ? "&a[Party] " + player.getName()
                : team.getColor().getChatColor() + player.getName();
        String message = event.getMessage();
        String formattedMessage = Translations.r(Duels.getConfiguration().getMatchChatFormat(), "%player%", playerLabel,
                "%message%", message);
        // ARENA scope delivers to every player of every team in the match; any other scope
        // delivers only to the sender's team.
        boolean arenaScope = Duels.getConfiguration().getMatchChatScope() == SettingsConfiguration.MatchChatScope.ARENA;
        Set<UUID> recipientsUUID;
        if (arenaScope) {
            match.sendMessageToPlayers(formattedMessage);
            recipientsUUID = match.getTeamsBukkitPlayers().stream().map(OfflinePlayer::getUniqueId).collect(Collectors.toSet());
        } else {
            team.sendMessageToPlayers(formattedMessage);
            recipientsUUID = new HashSet<>(team.getPlayersUniqueId());
        }
        Bukkit.getConsoleSender().sendMessage(formattedMessage);
        // Spies who already received the message as recipients are skipped so they see it once;
        // UUIDs of players who are not online resolve to null and are filtered out.
        admins.stream().map(Bukkit::getPlayer).filter(admin -> admin != null && !recipientsUUID.contains(admin.getUniqueId()))
                .forEach(admin -> admin.sendMessage(Translations.r("&8[&c&lSpy&8] " + formattedMessage)));
        // Cancelling stops the normal broadcast, because delivery was already done above.
        event.setCancelled(true);
    }

    @EventHandler
    public void onAdminJoin(PlayerJoinEvent event) {
        handleAdminPermission(event.getPlayer());
    }

    @EventHandler
    public void onAdminJoin(PlayerChangedWorldEvent event) {
        handleAdminPermission(event.getPlayer());
    }

    private void handleAdminPermission(Player player) {
        UUID uniqueId = player.getUniqueId();
        // Holders are added and removed here, so a permission change only takes effect on the
        // player's next join or world change.
        boolean hasPermission = player.hasPermission("phoenixduels.admin.spy");
        if (hasPermission) {
            admins.add(uniqueId);
        } else {
            admins.remove(uniqueId);
        }
    }

}
