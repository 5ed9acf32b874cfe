/*
 * Settings for a match mode: enabled flag, identifier, allowed player modes and cooldown.
 */
package com.norsavo.phoenixduels.api.match;

import com.norsavo.phoenixduels.api.enums.PlayerMode;

import java.util.Set;

public interface Mode {
    boolean isEnabled();
    String getIdentifier();
    Set<PlayerMode> getAllowedPlayerType();
    int getCooldownSeconds();
}
