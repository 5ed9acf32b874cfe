/*
 * Kills a match player who is standing in water by dealing 99999 damage on any move event whose
 * player's location block is water.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

public class TouchWaterDieRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.TOUCH_WATER_DIE;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(final ArenaMatch match) {
    return new ArenaRuleListener(match) {
      @EventHandler
      public void onPlayerMove(PlayerMoveEvent event) {
        final Player player = event.getPlayer();
        if(!isEventValid(player)) {
          return;
        }

        final Location location = player.getLocation();
        // Only the exact material WATER at the player's block counts, so water in neighbouring
        // blocks does not; each further move in water repeats the damage.
        if(location.getBlock().getType() == Material.WATER) {
          player.damage(99999.0);
        }
      }

    };
  }
}
