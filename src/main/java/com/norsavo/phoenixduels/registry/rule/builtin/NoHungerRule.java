/*
 * Freezes hunger for players in a match by cancelling every food level change that passes the
 * listener's isEventValid check.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class NoHungerRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.NO_HUNGER;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
    return new ArenaRuleListener(match) {
        @EventHandler
        public void onFoodLevelChange(FoodLevelChangeEvent event) {
          final Player player = (Player) event.getEntity();
          if(!isEventValid(player)) {
            return;
          }
          // Besides cancelling, the food level carried by the event is set to 20, a full bar.
          event.setCancelled(true);
          event.setFoodLevel(20);
        }
    };
  }
}
