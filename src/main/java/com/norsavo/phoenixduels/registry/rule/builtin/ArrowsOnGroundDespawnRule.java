/*
 * Registers under the ARROWS_ON_GROUND_DESPAWN key a rule allowed in FFA, whose per-match listener
 * checks each projectile hit and removes the arrow when a player of the match shot it into a
 * block.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.ProjectileHitEvent;

/**
 * Arrows shot by match players disappear as soon as they land on a block, so none can be picked
 * up again.
 */
public class ArrowsOnGroundDespawnRule extends Rule {

  @Override
  public boolean isFFAAllowed() {
    return true;
  }

  @Override
  public Key getKey() {
    return Rules.ARROWS_ON_GROUND_DESPAWN;
  }

  @Override
  public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
    return new ArenaRuleListener(match) {
        @EventHandler
        public void onProjectileHit(ProjectileHitEvent event) {
          // A hit on an entity leaves getHitBlock null, so arrows that strike players stay, and
          // other projectiles such as snowballs are never touched.
          if (!(event.getEntity() instanceof AbstractArrow) || event.getHitBlock() == null) {
            return;
          }
          // Dispensers and mobs are not players, so their arrows stay.
          if (!(event.getEntity().getShooter() instanceof Player) || !isEventValid((Player) event.getEntity().getShooter())) {
            return;
          }
          event.getEntity().remove();
        }
    };
  }
}
