package com.norsavo.phoenixduels.api.match;

public enum MatchState {
    /**
     * Never returned by a phase; Match.getState derives it.
     */
    NOT_STARTED, // The match phase is null
    ROUND_START,
    ROUND_IN_PROGRESS,
    POST_ROUND,
    ROUND_END,
    FINISHED
}
