/*
 * Ends a match as soon as a living match player steps on a light weighted pressure plate, forcing
 * a win for that player's team.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PressurePlateInstantWinRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.PRESSURE_PLATE_INSTANT_WIN;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(final ArenaMatch match) {
    return new ArenaRuleListener(match) {
      @EventHandler
      public void onPlayerInteract(PlayerInteractEvent event) {
        final Player player = event.getPlayer();
        if(!isEventValid(player)) {
          return;
        }
        // Action.PHYSICAL is the interaction fired when a block is triggered by stepping on it;
        // other plate types and ordinary clicks are ignored.
        if(event.getAction() == Action.PHYSICAL
          && event.getClickedBlock().getType() == Material.LIGHT_WEIGHTED_PRESSURE_PLATE) {
          final MatchTeamPlayer teamPlayer = this.match.getTeamPlayer(player);
          // A team player that reports not alive triggers nothing, so only living players can end
          // the match this way.
          if(teamPlayer.isAlive()) {
            match.forceWin(teamPlayer.getTeam());
          }
        }
      }
    };
  }
}
