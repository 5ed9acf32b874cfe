/*
 * Registers under the NO_NATURAL_REGEN key a rule allowed in FFA, whose per-match listener cancels
 * health regain for players whom isEventValid accepts, but only for the two natural reasons.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityRegainHealthEvent;

/**
 * Match players do not regenerate health on their own (from a full food bar); potions, golden
 * apples and other healing still work.
 */
public class NoNaturalRegenRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.NO_NATURAL_REGEN;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
    return new ArenaRuleListener(match) {
        @EventHandler
        public void onRegainHealth(EntityRegainHealthEvent event) {
          // Mobs and other entities in the arena keep regenerating.
          if (!(event.getEntity() instanceof Player)) {
            return;
          }
          if (!isEventValid((Player) event.getEntity())) {
            return;
          }
          // SATIATED and REGEN are the two reasons cancelled; any other reason, such as
          // MAGIC_REGEN from a regeneration effect or EATING, is left to heal.
          if (event.getRegainReason() == EntityRegainHealthEvent.RegainReason.SATIATED
                  || event.getRegainReason() == EntityRegainHealthEvent.RegainReason.REGEN) {
            event.setCancelled(true);
          }
        }
    };
  }
}
