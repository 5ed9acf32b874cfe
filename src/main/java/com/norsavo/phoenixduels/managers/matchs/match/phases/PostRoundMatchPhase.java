/*
 * Runs the pause after a round ends, and settles the results once the whole match is over. start
 * picks a short 3-second gap when more rounds follow and at least two teams are still connected;
 * otherwise it uses the mode's finishing time and settles at once. tick counts down, launches
 * winner fireworks and moves to ROUND_END. stop settles the match if only one team is left
 * connected. Settling updates Elo for ranked matches, records last-played times, pays money bets
 * and broadcasts the result. It runs at most once per phase because of a shared flag.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchPlayerChangeEloEvent;
import com.norsavo.phoenixduels.api.events.PlayerGlobalEloChangeEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.ranking.EloCalculator;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.utils.utility.DoubleUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.FireworkUtil;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;

import static com.norsavo.phoenixduels.internal.Translations.t;
import static com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil.formatMoney;

public class PostRoundMatchPhase extends AbstractMatchPhase {

    /**
     * Set before any settling work, so start and stop can both call executePostRoundActions
     * without Elo, payouts or broadcasts happening twice.
     */
    private boolean postActionsExecuted;
    private final EloCalculator eloCalculator;
    /**
     * One map per team, from player UUID to that player's Elo in this mode before the match. When
     * there is a winner, its map is at index 0. The same list feeds both the Elo update and the
     * Elo difference in the ranked broadcast.
     */
    private final List<Map<UUID, Integer>> initialEloScores = new ArrayList<>();

    /**
     * Tick count at which tick moves on to ROUND_END. It is seconds times 20, so the 3-second gap
     * between rounds is 60 ticks.
     */
    private int targetDeltaTicking;

    public PostRoundMatchPhase(ArenaMatch arenaMatch, MatchState oldState) {
        super(arenaMatch, oldState);
        EloRankingConfiguration eloRanking = Duels.getEloRanking();
        // The calculator is built from the configured K-factor and rating bounds when the phase is
        // created, so each post-round phase uses the current configuration.
        eloCalculator = new EloCalculator(eloRanking.getKFactor(), eloRanking.getMinRating(), eloRanking.getMaxRating());
    }

    @Override
    public MatchState getState() {
        return MatchState.POST_ROUND;
    }

    @Override
    public void start() {
        // When more rounds follow and at least two teams are connected, this is only a break
        // between rounds. Otherwise the match is over and the mode's finishing time applies, for
        // example 10 seconds gives 200 ticks.
        if(match.getRoundsLeft() > 0 && getConnectedTeams().size() >= 2)
            this.targetDeltaTicking = 3 * 20;
        else
            this.targetDeltaTicking = match.getMode().getFinishingSeconds() * 20;

        int seconds = (int) (this.targetDeltaTicking / 20D);

        if(match.getRoundsLeft() > 0 && getConnectedTeams().size() >= 2) {
            sendMessageToPlayers(t("round-over", "%time%", seconds));
        } else {
            sendMessageToPlayers(t("match-over", "%time%", seconds));
            // Settling happens here only when the match is over. When a round ends with more
            // rounds left, settling can still happen later in stop if the other teams have
            // disconnected.
            executePostRoundActions();
        }
    }

    public void executePostRoundActions() {
        if (this.postActionsExecuted)
            return;

        this.postActionsExecuted = true;

        // The flag is already set at this point, so a match cancelled by a shutdown is never
        // settled, not even by a later call from stop.
        if (match.isCancelledByShutdown())
            return;

        if(match.getSettings().isRanked()) {
            // With no winner team, the match counts as a draw, both for the Elo calculation and
            // for the refund branch in giveMoneyToWinners.
            boolean drawn = match.getWinnerTeam() == null;
            for(MatchTeam team : match.getTeams()) {
                Map<UUID, Integer> playerData = new HashMap<>();
                for (MatchTeamPlayer player : team.getPlayers()) {
                    OfflinePlayer bukkitPlayer = player.getOfflineBukkit();
                    if(bukkitPlayer == null)
                        continue;

                    PlayerData data = Duels.getPlayersManager().unsafeFetchPlayerData(bukkitPlayer);
                    // Uses the player's stored score for this mode, or the configured default
                    // rating if they have none.
                    int rankingScore = getRankingScore(data);
                    playerData.put(player.getUniqueId(), rankingScore);
                }

                // Putting the winner's map first gives the calculator the winning side at a fixed
                // position. Losing teams, or every team in a draw, are appended in match order.
                if(!drawn && team.equals(match.getWinnerTeam()))
                    this.initialEloScores.add(0, playerData);
                else
                    this.initialEloScores.add(playerData);
            }

            GlobalRatingCalculator globalELoCalculator = new GlobalRatingCalculator(Duels.getModesManager());

            Map<UUID, Integer> playersEloRanking = eloCalculator.calculateEloRanking(this.initialEloScores, drawn);
            for (Map.Entry<UUID, Integer> entry : playersEloRanking.entrySet()) {
                OfflinePlayer bukkitPlayer = Bukkit.getOfflinePlayer(entry.getKey());
                if(bukkitPlayer == null)
                    continue;

                PlayerData data = Duels.getPlayersManager().unsafeFetchPlayerData(bukkitPlayer);
                // Both the global score and the mode score are read before setRankingScore.
                // Reading them afterwards would return the new values, and the events would then
                // show no change.
                int oldGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                int newScore = entry.getValue();
                // A player with no stored score for this mode had the default rating.
                int oldScore = getRankingScore(data);
                // Stores the new mode score, which both the new global score below and the two
                // events depend on.
                data.setRankingScore(match.getMode().getIdentifier(), newScore);

                int newGlobalScore = globalELoCalculator.calculate(data.getRankingScores());

                if(bukkitPlayer.isOnline())
                    bukkitPlayer.getPlayer().sendMessage(t("your-new-elo", "%score%", newScore, "%global_score%", newGlobalScore));

                // The events fire for offline players too; only the chat message needs the player
                // to be online.
                new MatchPlayerChangeEloEvent(match, bukkitPlayer, oldScore, newScore).callEvent();
                new PlayerGlobalEloChangeEvent(bukkitPlayer, oldGlobalScore, newGlobalScore).callEvent();
            }
        }

        // Last-played time is recorded for every match, ranked or not, unless a shutdown cancelled
        // it.
        updateLastTimePlayed();

        if (match.getSettings().isMoneyBetting()) {
            giveMoneyToWinners();
            // The bet is marked settled only after the payouts have been queued.
            match.getSettings().setMoneyBetSettled(true);
        }

        handlePublicBroadcast();
    }

    @Override
    public void tick() {
        // If no team player is connected, the match ends at once and the countdown is skipped.
        if(getTeamsConnectedPlayers().isEmpty()) {
            changeState(MatchState.FINISHED);
            return;
        }

        // A skipped pre-round countdown ends the break at once when rounds remain. Otherwise the
        // phase waits until deltaTicking reaches the target.
        if((match.getRoundsLeft() > 0 && match.getSettings().isSkipPreRoundCountdown()) || deltaTicking >= targetDeltaTicking) {
            changeState(MatchState.ROUND_END);
        } else if(deltaTicking % 20 == 0) {
            int seconds = (int) ((targetDeltaTicking - deltaTicking) / 20D);
            if(match.isEnded()) {
                sendActionBarToPlayers(t("arena-close", "%time%", seconds)[0]);
            } else {
                sendActionBarToPlayers(t("round-start", "%time%", seconds)[0]);
            }

            // Fireworks are only launched on whole-second ticks up to tick 100, which is about the
            // first five seconds, and only for winners still alive.
            if(Duels.getConfiguration().isMatchLaunchFireworksForWinner() && deltaTicking <= 100 && match.getWinnerTeam() != null) {
                for (MatchTeamPlayer player : match.getWinnerTeam().getAlivePlayers()) {
                    Player bukkit = player.getBukkit();
                    if(bukkit == null)
                        continue;

                    // The spawn runs through the scheduler for that player, and each firework is
                    // registered so the match's entity collector can remove it later.
                    Duels.getScheduler().execute(bukkit, () -> {
                        Firework firework = FireworkUtil.spawnFirework(bukkit.getLocation(), 2);
                        match.getEntityCollectorHandler().registerEntity(firework);
                    });
                }
            }
        }
    }

    @Override
    public void stop() {
        // This covers a round that ended with rounds left, where start skipped settling, but only
        // one team is still connected. The executed flag keeps it from settling twice.
        if(getConnectedTeams().size() == 1) {
            executePostRoundActions();
        }
    }

    private void updateLastTimePlayed() {
        String identifier = match.getMode().getIdentifier();
        // One timestamp is shared by all players. Players whose data is not cached have it loaded
        // asynchronously, so their update happens some time after this method returns.
        long now = System.currentTimeMillis();
        for (MatchTeamPlayer teamPlayer : getTeamsPlayers()) {
            PlayerData playerData = Duels.getPlayersManager().getPlayerIfCached(teamPlayer.getUniqueId(), false);
            if(playerData != null) {
                playerData.setLastTimePlayed(identifier, now);
            } else {
                Duels.getPlayersManager().fetchPlayerDataAsync(teamPlayer.getUniqueId())
                        .thenAccept(data -> data.setLastTimePlayed(identifier, now));
            }
        }
    }

    private void giveMoneyToWinners() {
        // Fails right away when the Vault hook is not enabled, before any money moves.
        Validate.isTrue(Duels.isHookEnabled(VaultHookProvider.class), "Vault is not enabled");
        if(match.getWinnerTeam() == null) {
            // On a draw, every player gets their own bet back as a refund.
            for (MatchTeamPlayer teamPlayer : match.getTeamsPlayers()) {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(teamPlayer.getUniqueId());
                if(offlinePlayer == null)
                    continue;

                Duels.labelMoney("duel-refund", () -> getOpponentsDetail(teamPlayer.getTeam()), () ->
                        Duels.getHook(VaultHook.class).addMoney(offlinePlayer, match.getSettings().getMoneyBet()));
            }
        } else {
            List<MatchTeamPlayer> winnerPlayers = match.getWinnerTeam().getPlayers();
            // Returning here also avoids dividing by zero in the per-player share below.
            if(winnerPlayers.isEmpty())
                return;

            List<MatchTeam> defeatTeams = getOppositeTeams(match.getWinnerTeam());
            double moneyForTheWinner = 0D;
            for (MatchTeam lostTeam : defeatTeams) {
                // The pot is the bet times the number of players on each losing team. For example,
                // a bet of 100 with losing teams of 2 and 1 players gives a pot of 300.
                moneyForTheWinner += lostTeam.getPlayers().size() * match.getSettings().getMoneyBet();
                lostTeam.sendMessageToPlayers(t("lost-money-bet", "%money%", formatMoney(match.getSettings().getMoneyBet())));
            }

            // The pot is split evenly. With 300 shared by 3 winners, each gets 100, and each is
            // paid 200 because their own bet is returned as well.
            double moneyPerPlayer = moneyForTheWinner / winnerPlayers.size();
            for (MatchTeamPlayer winnerPlayer : winnerPlayers) {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(winnerPlayer.getUniqueId());
                if(offlinePlayer == null)
                    continue;

                Duels.labelMoney("duel-winnings", () -> getOpponentsDetail(match.getWinnerTeam()), () ->
                        Duels.getHook(VaultHook.class).addMoney(offlinePlayer, moneyPerPlayer + match.getSettings().getMoneyBet()));

                if(offlinePlayer.isOnline())
                    offlinePlayer.getPlayer().sendMessage(t("won-money-bet", "%money%", formatMoney(moneyPerPlayer)));
            }
        }
    }

    private void handlePublicBroadcast() {
        MatchTeam winnerTeam = match.getWinnerTeam();

        // Draws are never broadcast.
        if(winnerTeam == null)
            return;

        String winnerNames = winnerTeam.getPlayers().stream().map(MatchTeamPlayer::getName).collect(Collectors.joining(", "));
        int winnerScore = match.getRoundsScore(winnerTeam);
        int enemyScore = match.getEnemyRoundsScore(winnerTeam);

        List<MatchTeam> loserTeams = getOppositeTeams(winnerTeam);

        // In non-ranked matches, the first rule listener that returns a message replaces the
        // standard broadcast, and the method stops there.
        if(!match.getSettings().isRanked()) {
            for (Rule.ArenaRuleListener rule : match.getRulesListener()) {
                String[] message = rule.prepareEndBroadcast(winnerTeam, loserTeams);
                if(message != null) {
                    sendBroadcast(message);
                    return;
                }
            }
        }

        String loserNames = loserTeams.stream().flatMap(team -> team.getPlayers().stream()).map(MatchTeamPlayer::getName).collect(Collectors.joining(", "));
        // Each winner's health, joined with "/", with a skull for winners who are dead.
        String winnerHealth = winnerTeam.getPlayers().stream().map(player -> player.isAlive() ? DoubleUtil.format(player.getBukkit().getHealth()) : "☠").collect(Collectors.joining("/"));

        // The match types are checked in a fixed order: ranked, FFA queue, unranked, FFA
        // challenge, then normal challenge. A match that fits more than one type gets the first
        // matching broadcast.
        if(match.getSettings().isRanked()) {
            sendBroadcast(t("broadcasts.ranked", "%winner%", winnerNames, "%loser%", loserNames, "%winner_rounds%", winnerScore, "%loser_rounds%", enemyScore,
                    "%mode%", match.getMode().getDisplayName(), "%health_left%", winnerHealth, "%elo%", eloCalculator.calculateEloDifference(this.initialEloScores, match.getWinnerTeam() == null)));
        } else if(match.getSettings().isFfaQueue()) {
            sendBroadcast(t("broadcasts.ffa-queue", "%winner%", winnerNames, "%losers%", loserNames, "%mode%", match.getMode().getDisplayName(),
                    "%health_left%", winnerHealth));
        } else if(match.getSettings().isUnranked()) {
            sendBroadcast(t("broadcasts.unranked", "%winner%", winnerNames, "%loser%", loserNames, "%winner_rounds%", winnerScore, "%loser_rounds%", enemyScore,
                    "%mode%", match.getMode().getDisplayName(), "%health_left%", winnerHealth));
        } else if(match.getSettings().isFFA()) { //FFA (Challenge)
            if (match.getSettings().isMoneyBetting()) {
                sendBroadcast(t("broadcasts.challenge.ffa.with-money-bet", "%winner%", winnerNames, "%losers%", loserNames, "%winner_rounds%", winnerScore, "%loser_rounds%", enemyScore,
                        "%mode%", match.getMode().getDisplayName(), "%money%", formatMoney(match.getSettings().getMoneyBet())));
            } else {
                sendBroadcast(t("broadcasts.challenge.ffa.no-money-bet", "%winner%", winnerNames, "%losers%", loserNames, "%winner_rounds%", winnerScore, "%loser_rounds%", enemyScore,
                        "%mode%", match.getMode().getDisplayName()));
            }
        } else { //Normal (Challenge)
            if (match.getSettings().isMoneyBetting()) {
                sendBroadcast(t("broadcasts.challenge.normal.with-money-bet", "%winner%", winnerNames, "%loser%", loserNames,
                        "%winner_rounds%", winnerScore, "%loser_rounds%", enemyScore,
                        "%mode%", match.getMode().getDisplayName(), "%health_left%", winnerHealth, "%money%", formatMoney(match.getSettings().getMoneyBet())));
            } else {
                sendBroadcast(t("broadcasts.challenge.normal.no-money-bet", "%winner%", winnerNames, "%loser%", loserNames,
                        "%winner_rounds%", winnerScore, "%loser_rounds%", enemyScore,
                        "%mode%", match.getMode().getDisplayName(), "%health_left%", winnerHealth));
            }
        }
    }

    private void sendBroadcast(String... messages) {
        if(match.getMode().isPublicBroadcast()) {
            // A single empty line means the translation was left blank, so nothing is broadcast
            // server-wide.
            if(messages.length == 1 && messages[0].isEmpty())
                return;

            for (String message : messages) {
                Bukkit.broadcastMessage(message);
            }
        } else {
            // For modes without public broadcast, the result only goes to match players who are
            // online.
            for (MatchTeamPlayer teamPlayer : match.getTeamsPlayers()) {
                Player bukkit = teamPlayer.getBukkit();
                if(bukkit != null)
                    Translations.send(bukkit, messages);
            }
        }
    }

    /**
     * Looks up the player's score for the current mode, falling back to the configured default Elo
     * rating.
     */
    private int getRankingScore(PlayerData data) {
        return data.getRankingScore(match.getMode().getIdentifier(), Duels.getEloRanking().getDefaultRating());
    }

}
