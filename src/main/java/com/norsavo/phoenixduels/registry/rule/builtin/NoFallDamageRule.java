/*
 * Registers under the NO_FALL_DAMAGE key a rule allowed in FFA, whose per-match listener cancels
 * fall damage to a player whom isEventValid accepts for the match.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Match players take no fall damage.
 */
public class NoFallDamageRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.NO_FALL_DAMAGE;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
    return new ArenaRuleListener(match) {
        @EventHandler
        public void onEntityDamage(EntityDamageEvent event) {
          // Only the FALL cause is filtered; void, lava and hit damage still go through, and other
          // entities fall normally.
          if (event.getCause() != EntityDamageEvent.DamageCause.FALL || !(event.getEntity() instanceof Player)) {
            return;
          }
          if (!isEventValid((Player) event.getEntity())) {
            return;
          }
          event.setCancelled(true);
        }
    };
  }
}
