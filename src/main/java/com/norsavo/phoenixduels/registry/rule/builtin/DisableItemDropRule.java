/*
 * Cancels every item drop by a player whose event passes isEventValid for the match, so the item
 * stays in the inventory. The rule is allowed in FFA.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerDropItemEvent;

public class DisableItemDropRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_ITEM_DROP;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        // This listener keeps no state of its own, and a new one is created for each match passed
        // in.
        return new ArenaRuleListener(match) {
            @EventHandler
            public void onItemDrop(PlayerDropItemEvent event) {
                if (!this.isEventValid(event.getPlayer())) {
                    return;
                }

                event.setCancelled(true);
            }
        };
    }
}
