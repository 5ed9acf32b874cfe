package com.norsavo.phoenixduels.managers.matchs.match.handler.spectator;

import org.bukkit.entity.Player;

/**
 * Abstraction for the spectator visual behaviour.
 */
public interface SpectatorEngine {
    /** Called when a player becomes a spectator. */
    void enterSpectator(Player player);

    /** Called when a spectator exits the spectator state. */
    void exitSpectator(Player player);
}
