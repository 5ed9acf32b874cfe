/*
 * Keeps per-player statistics and match history current. Join seeds cache entries for the
 * challenge, unranked and ranked match types and refreshes them off the main thread, and quit
 * removes them. Death and kill events adjust kill and death streaks. Match end writes a history
 * record per player and updates win and loss streaks. On the premium edition it also stores a
 * recap of the player's final state, linked to that history record.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerDeathEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerKillEvent;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.MatchRecap;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.players.history.MatchRecapDatabaseModel;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class StatsListener implements Listener {

    private final StatsManager manager;

    public StatsListener(StatsManager manager) {
        this.manager = manager;
    }

    @EventHandler
    protected void onPlayerJoin(PlayerJoinEvent event) {
        String playerName = event.getPlayer().getName();
        UUID playerId = event.getPlayer().getUniqueId();

        // Blank all-time stats objects are cached first so lookups find an entry at once. They are
        // then passed to updateStatsNow off the main thread.
        PlayerStats challengeStats = new PlayerStats(playerId, playerName, StatsManager.Period.ALL, PlayerStats.MatchType.CHALLENGE);
        PlayerStats unrankStats = new PlayerStats(playerId, playerName, StatsManager.Period.ALL, PlayerStats.MatchType.UNRANKED);
        PlayerStats rankedStats = new PlayerStats(playerId, playerName, StatsManager.Period.ALL, PlayerStats.MatchType.RANKED);
        // All access to the cached stats table synchronizes on the table itself, here and on quit.
        synchronized (manager.getCachedStats()) {
            manager.getCachedStats().put(playerId, PlayerStats.MatchType.CHALLENGE, challengeStats);
            manager.getCachedStats().put(playerId, PlayerStats.MatchType.UNRANKED, unrankStats);
            manager.getCachedStats().put(playerId, PlayerStats.MatchType.RANKED, rankedStats);
        }
        // An exception in any refresh is printed, and the refreshes after it are skipped.
        Utilities.getAsyncService().execute(() -> {
            try {
                manager.updateStatsNow(challengeStats);
                manager.updateStatsNow(unrankStats);
                manager.updateStatsNow(rankedStats);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @EventHandler
    protected void onPlayerQuit(PlayerQuitEvent event) {
        synchronized (manager.getCachedStats()) {
            manager.getCachedStats().remove(event.getPlayer().getUniqueId(), PlayerStats.MatchType.CHALLENGE);
            manager.getCachedStats().remove(event.getPlayer().getUniqueId(), PlayerStats.MatchType.UNRANKED);
            manager.getCachedStats().remove(event.getPlayer().getUniqueId(), PlayerStats.MatchType.RANKED);
        }
    }

    @EventHandler
    protected void onPlayerDeath(MatchPlayerDeathEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();

        Player player = event.getPlayer();

        // Streaks are tracked per match type, derived from the match's profile type. A death
        // resets the kill streak and raises the death streak, so 2 becomes 3.
        Duels.getPlayersManager().fetchPlayerDataAsync(player).thenAccept(playerData -> {
            PlayerStats.MatchType matchType = PlayerStats.MatchType.from(match.getSettings().getProfileType());
            playerData.getPlayerHolder().setKillStreak(matchType, 0);
            playerData.getPlayerHolder().setDeathStreak(matchType, playerData.getPlayerHolder().getDeathStreak(matchType) + 1);
        });
    }

    @EventHandler
    protected void onPlayerKill(MatchPlayerKillEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();

        Player killer = event.getPlayer();
        // A kill does the reverse of a death: the death streak goes to 0 and the kill streak goes
        // up by one.
        Duels.getPlayersManager().fetchPlayerDataAsync(killer).thenAccept(playerData -> {
            PlayerStats.MatchType matchType = PlayerStats.MatchType.from(match.getSettings().getProfileType());
            playerData.getPlayerHolder().setDeathStreak(matchType, 0);
            playerData.getPlayerHolder().setKillStreak(matchType, playerData.getPlayerHolder().getKillStreak(matchType) + 1);
        });
    }

    @EventHandler
    protected void onMatchEnd(MatchEndEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();

        // Matches cancelled by server shutdown record no history and no streaks.
        if (match.isCancelledByShutdown()) return;

        PlayerStats.MatchType matchType = PlayerStats.MatchType.from(match.getSettings().getProfileType());
        for (MatchTeam matchTeam : match.getTeams()) {
            // 0 = draw, 1 = win, -1 = loss
            int status = match.getWinnerTeam() == null ? 0 : match.getWinnerTeam().equals(matchTeam) ? 1 : -1;

            // For example, with teams A and B where A wins, A's players get 1 and B's get -1. With
            // no winner team, everyone gets 0.
            for (MatchTeamPlayer player : matchTeam.getPlayers()) {
                // The id is -1 at construction. The recap below reads getId() only after the
                // insert has completed and reported true.
                HistoryRecordDatabaseModel historyRecord = new HistoryRecordDatabaseModel(
                        -1,
                        player.getUniqueId().toString(),
                        player.getName(),
                        match.getArena().getIdentifier(),
                        match.getMode().getIdentifier(),
                        match.getSettings().getProfileType().name().toLowerCase(),
                        player.getKills(),
                        player.getDeaths(),
                        status,
                        System.currentTimeMillis(),
                        match.getReplayName(),
                        MapsManager.arenaInstanceKey(match.getArena().getInstance())
                );

                // insertLater completes asynchronously. An exception or a null or false result is
                // logged, and the recap is skipped.
                Duels.getPlayersManager().getHistoryRepository().insertLater(historyRecord).whenComplete((output, ex) -> {
                    if (ex != null) {
                        Duels.getLogger().error("Failed to insert history record for " + player.getName() + " (" + player.getUniqueId() + ")", ex);
                        return;
                    }
                    if (output == null || !output) {
                        Duels.getLogger().warn("History record insert reported failure for " + player.getName() + " (" + player.getUniqueId() + "), skipping match recap");
                        return;
                    }

                    // Recaps are stored only on the PREMIUM edition. Any exception while saving is
                    // logged with the player and history id.
                    if (Duels.getEdition() != Edition.PREMIUM) return;

                    try {
                        saveMatchRecap(match, player, historyRecord.getId());
                    } catch (Exception e) {
                        Duels.getLogger().error("Failed to save match recap for " + player.getName() + " (" + player.getUniqueId() + "), historyRecordId=" + historyRecord.getId(), e);
                    }
                });

                // Streaks update independently of the history insert. A win adds an unranked win
                // for unranked matches, resets the lost streak and raises the win streak. A loss
                // raises the lost streak and resets the win streak, and a draw resets both.
                Duels.getPlayersManager().fetchPlayerDataAsync(player.getUniqueId()).thenAccept(playerData -> {
                    if (status == 0) {
                        playerData.getPlayerHolder().setWinStreak(matchType, 0);
                        playerData.getPlayerHolder().setLostStreak(matchType, 0);
                    } else if (status == 1) {
                        if (matchType == PlayerStats.MatchType.UNRANKED) {
                            playerData.incrementUnrankedWins();
                        }
                        playerData.getPlayerHolder().setLostStreak(matchType, 0);
                        playerData.getPlayerHolder().setWinStreak(matchType, playerData.getPlayerHolder().getWinStreak(matchType) + 1);
                    } else if (status == -1) {
                        playerData.getPlayerHolder().setLostStreak(matchType, playerData.getPlayerHolder().getLostStreak(matchType) + 1);
                        playerData.getPlayerHolder().setWinStreak(matchType, 0);
                    }
                });
            }
        }
    }

    private void saveMatchRecap(ArenaMatch match, MatchTeamPlayer player, int historyRecordId) {
        // Final recaps are keyed by player UUID. If none is found, a warning is logged and nothing
        // is stored.
        MatchRecap recap = match.getFinalRecaps().get(player.getUniqueId());
        if (recap == null) {
            Duels.getLogger().warn("No captured recap found for " + player.getName() + " (" + player.getUniqueId() + ") when saving historyRecordId=" + historyRecordId);
            return;
        }
        // The inventory and armor arrays, the offhand item as a one-element list, and the potion
        // effects are each serialized to Base64. Health, food and saturation are stored as plain
        // values.
        MatchRecapDatabaseModel recapModel = new MatchRecapDatabaseModel(
                -1,
                historyRecordId,
                player.getUniqueId().toString(),
                BukkitSerialization.serializeListToBase64(Arrays.asList(recap.getInventory())),
                BukkitSerialization.serializeListToBase64(Arrays.asList(recap.getArmor())),
                BukkitSerialization.serializeListToBase64(Collections.singletonList(recap.getOffhand())),
                BukkitSerialization.serializePotionsToBase64(recap.getPotionEffects()),
                recap.getHealth(),
                recap.getMaxHealth(),
                recap.getFoodLevel(),
                recap.getSaturation(),
                System.currentTimeMillis()
        );

        // The insert outcome is only logged, and no retry follows.
        Duels.getPlayersManager().getMatchRecapRepository().insertLater(recapModel).whenComplete((output, ex) -> {
            if (ex != null) {
                Duels.getLogger().error("Failed to insert match recap for " + player.getName() + " (" + player.getUniqueId() + "), historyRecordId=" + historyRecordId, ex);
            } else if (output == null || !output) {
                Duels.getLogger().warn("Match recap insert reported failure for " + player.getName() + " (" + player.getUniqueId() + "), historyRecordId=" + historyRecordId);
            }
        });
    }
}
