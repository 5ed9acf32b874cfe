/*
 * Kills a match player who takes void damage and then sends them back to their spawn location.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

public class TouchVoidDieRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.TOUCH_VOID_DIE;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
    return new ArenaRuleListener(match) {
      @EventHandler
      public void onPlayerMove(EntityDamageEvent event) {
        if(!(event.getEntity() instanceof Player)) {
          return;
        }
        final Player player = (Player) event.getEntity();
        if(!isEventValid(player)) {
          return;
        }

        // The original void damage event is left uncancelled; the extra 99999 hit is large enough
        // to pass the 9999 threshold that NoDamageRule lets through.
        if(event.getCause() == EntityDamageEvent.DamageCause.VOID) {
          player.damage(99999.0);

          // The wrapper's spawn location is used after the kill damage, moving the player out of
          // the void; with no spawn location set, no teleport is made.
          final MatchTeamPlayer wrapper = this.match.getTeamPlayer(player);

          if(wrapper.getSpawnLocation() != null) {
            Duels.getScheduler().teleport(player, wrapper.getSpawnLocation());
          }
        }
      }
    };
  }
}
