/*
 * Turns a spectator into a flying ghost through the shared ghost handler, and reverses it on exit.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler.spectator;

import com.norsavo.phoenixduels.Duels;

import org.bukkit.entity.Player;

public class GhostSpectatorEngine implements SpectatorEngine {
  @Override
  public void enterSpectator(Player player) {
    // Flight is allowed before flying is switched on, and flying is switched off before flight is
    // disallowed, because Bukkit rejects making a player fly while flight is not allowed.
    Duels.getGhostHandler().setGhost(player, true);
    player.setAllowFlight(true);
    player.setFlying(true);
  }

  @Override
  public void exitSpectator(Player player) {
    Duels.getGhostHandler().setGhost(player, false);
    player.setFlying(false);
    player.setAllowFlight(false);
  }
}
