/*
 * Phase of a match, which reports the match state it stands for.
 */
package com.norsavo.phoenixduels.api.match;

public interface MatchPhase {
    MatchState getState();
}
