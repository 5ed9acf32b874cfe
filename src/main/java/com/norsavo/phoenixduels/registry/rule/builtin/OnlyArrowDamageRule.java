/*
 * Lets only arrows deal damage from players in a match: any entity damage caused by a player,
 * directly or through a projectile they shot, is cancelled unless the damaging entity is an arrow.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class OnlyArrowDamageRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.ONLY_ARROW_DAMAGE;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
    return new ArenaRuleListener(match) {

      @EventHandler
      public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only hits dealt by a player, directly or through a projectile, are considered. Other
        // damagers are left to the server.
        final Player player;
        if(event.getDamager() instanceof Player) {
          player = (Player) event.getDamager();
        } else if(event.getDamager() instanceof Projectile
            && ((Projectile) event.getDamager()).getShooter() instanceof Player) {
          player = (Player) ((Projectile) event.getDamager()).getShooter();
        } else {
          return;
        }
        // Validity is checked on the attacking player, not on the damaged entity, which may be any
        // entity.
        if(!isEventValid(player)) {
          return;
        }
        // Melee hits, where the damager is the player, and non-arrow projectiles such as snowballs
        // are cancelled; an arrow shot by a player keeps its damage.
        if(event.getDamager().getType() != EntityType.ARROW) {
          event.setCancelled(true);
        }
      }
    };
  }
}
