/*
 * Read-only view of a match: its current phase and several sets of players, with the state derived
 * from the phase.
 */
package com.norsavo.phoenixduels.api.match;

import com.norsavo.phoenixduels.api.match.players.MatchPlayer;

import java.util.Set;

public interface Match {
    MatchPhase getPhase();
    Set<? extends MatchPlayer> getTeamsPlayers();
    Set<? extends MatchPlayer> getConnectedPlayers();
    Set<? extends MatchPlayer> getTeamsConnectedPlayers();
    Set<? extends MatchPlayer> getTeamsAlivePlayers();

    /**
     * A null phase maps to NOT_STARTED; otherwise the phase supplies the state.
     */
    default MatchState getState() {
        return getPhase() == null ? MatchState.NOT_STARTED : getPhase().getState();
    }
}
