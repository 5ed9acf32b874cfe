/*
 * Cancels block breaking, block placing and damage dealt by players to armor stands, for any
 * player whose event passes the listener's isEventValid check. The rule reports itself as allowed
 * in FFA and is identified by the DISABLE_BLOCK_BREAK_PLACE key. prepareMatchListener builds a new
 * anonymous listener for each match it is given.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class DisableBlockBreakPlaceRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_BLOCK_BREAK_PLACE;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        // The listener is bound to the passed match, so each handler's isEventValid check runs
        // against that match.
        return new ArenaRuleListener(match) {
            @EventHandler
            public void onBlockBreak(BlockBreakEvent event) {
                if (!this.isEventValid(event.getPlayer())) {
                    return;
                }

                event.setCancelled(true);
            }

            @EventHandler
            public void onBlockPlace(BlockPlaceEvent event) {
                if (!this.isEventValid(event.getPlayer())) {
                    return;
                }

                event.setCancelled(true);
            }

            // Armor stands are guarded here because they are entities, so they never raise block
            // events. Only damage whose direct damager is a Player is checked; a projectile's
            // damager is the projectile entity itself, so that case returns early.
            @EventHandler
            public void onBreakSpecialEntities(EntityDamageByEntityEvent event) {
                if (!(event.getEntity() instanceof ArmorStand)) {
                    return;
                }

                if (!(event.getDamager() instanceof Player)) {
                    return;
                }

                Player player = (Player) event.getDamager();
                if (!this.isEventValid(player)) {
                    return;
                }

                event.setCancelled(true);
            }
        };
    }
}
