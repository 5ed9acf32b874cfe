/*
 * Runs the fighting part of a round. start marks each connected team player as alive and refreshes
 * the scoreboard. tick only acts once the mode's time limit is reached. It then declares the round
 * a draw, adds one to the drawn rounds, marks the match ended if no rounds remain, and moves to
 * POST_ROUND.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import org.bukkit.GameMode;

import static com.norsavo.phoenixduels.internal.Translations.t;

public class RoundInProgressMatchPhase extends AbstractMatchPhase {

    public RoundInProgressMatchPhase(ArenaMatch arenaMatch, MatchState oldState) {
        super(arenaMatch, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.ROUND_IN_PROGRESS;
    }

    @Override
    public void start() {
        for (MatchTeamPlayer player : getTeamsConnectedPlayers()) {
            player.setAlive(true);
        }

        match.getScoreboardHandler().refresh();
    }

    @Override
    public void tick() {
        // The limit is in seconds, so a 300-second mode times out at 6000 ticks. Rounds won before
        // then end through other code.
        if(deltaTicking >= match.getMode().getDurationSeconds() * 20) {
            for (MatchTeamPlayer teamPlayer : getTeamsConnectedPlayers()) {
                // A player still listed as connected but with no online player object is logged,
                // marked disconnected and removed from the lookup table. The loop then moves on
                // without setting a game mode.
                if(teamPlayer.getBukkit() == null) {
                    Duels.getLogger().error("Founded connected player that is not online (Was on lookup table? " + ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(teamPlayer.getUniqueId())
                            + ", was disconnected? " + teamPlayer.isDisconnected() + ")");
                    teamPlayer.setDisconnected();
                    ArenaMatch.PLAYER_LOOKUP_TABLE.remove(teamPlayer.getUniqueId());
                    continue;
                }

                teamPlayer.getBukkit().setGameMode(GameMode.ADVENTURE);
            }

            if(!match.getSettings().isSkipPreRoundCountdown()) {
                // The title stays for the finishing time, capped at 10 seconds. For example, 15
                // seconds gives 10 × 20 = 200 ticks.
                sendTitleToPlayers(t("match.draw.title")[0], t("match.draw.subtitle")[0], 0, Math.min(Duels.getConfiguration().getMatchDefaultFinishingSeconds(), 10) * 20, 0);
            }

            boolean isSoloOrFFA = match.getSettings().isFFA() || match.getSettings().isSolo();
            String key = isSoloOrFFA ? "match.draw.player-draw" : "match.draw.team-draw";

            sendMessageToPlayers(t(key));

            // With the countdown skipped, no title is shown. Instead the draw text goes to the
            // action bar, scheduled one tick later rather than sent right away.
            if(match.getSettings().isSkipPreRoundCountdown())
                Duels.getScheduler().runSync(() -> sendActionBarToPlayers(t(key)[0]), 1L);
            SoundRegistry.produceSound(SoundRegistry.SoundType.DRAW, 0, getTeamsBukkitPlayers());

            match.setDrawnRounds(match.getDrawnRounds() + 1);

            // Ending the match when no rounds are left makes POST_ROUND show the arena-close
            // countdown instead of the round-start one.
            if(match.getRoundsLeft() == 0) {
                match.setEnded(true);
            }

            changeState(MatchState.POST_ROUND);
        }
    }

    @Override
    public void stop() {}
}
