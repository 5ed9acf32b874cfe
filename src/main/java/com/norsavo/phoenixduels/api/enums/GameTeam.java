/*
 * Identifies up to four teams. opposite() pairs only FIRST with SECOND.
 */
package com.norsavo.phoenixduels.api.enums;

public enum GameTeam {
    FIRST, SECOND, THIRD, FOURTH;

    public GameTeam opposite() {
        if (equals(FIRST)) {
            return SECOND;
        } else if (equals(SECOND)) {
            return FIRST;
        } else {
            // THIRD and FOURTH have no opposite, so this throws.
            throw new IllegalStateException();
        }
    }
}
