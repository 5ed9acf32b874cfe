/*
 * Keeps players from using the crafting area of their own inventory screen during a match. Clicks
 * and drags are cancelled when the top inventory is the CRAFTING type and a touched raw slot is 4
 * or lower. Both handlers return first when isEventValid rejects the player, so those events are
 * left untouched. The rule is allowed in FFA.
 */
package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;

public class DisableCraftingSlotRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.DISABLE_CRAFTING_SLOT;
    }

    @Override
    public ArenaRuleListener prepareMatchListener(ArenaMatch match) {
        return new ArenaRuleListener(match) {
            @EventHandler
            public void onInventoryClick(InventoryClickEvent event) {
                Player player = (Player) event.getWhoClicked();

                if (!this.isEventValid(player)) {
                    return;
                }

                InventoryView view = event.getView();
                // Raw slots number the whole view with the top inventory first, so in the player's
                // own view 0 is the result slot and 1 to 4 are the grid. Clicking raw slot 3 is
                // cancelled, while raw slot 9, the first main-inventory slot, is allowed.
                int slot = event.getRawSlot();
                // Raw slots 0-4 of the player's own view are the crafting result and grid
                if (view.getTopInventory().getType() == InventoryType.CRAFTING && slot <= 4) {
                    event.setCancelled(true);
                }
            }

            @EventHandler
            public void onPlayerClickInventory(InventoryDragEvent event) {
                Player player = (Player) event.getWhoClicked();

                if (!this.isEventValid(player)) {
                    return;
                }

                InventoryView view = event.getView();
                if (view.getTopInventory().getType() == InventoryType.CRAFTING) {
                    // A drag over several slots is cancelled as a whole if any one of them is 4 or
                    // lower. A drag across raw slots 2 and 20 is fully cancelled. The loop keeps
                    // running after a match, which only sets the same flag again.
                    for (int slot : event.getRawSlots()) {
                        if (slot <= 4) {
                            event.setCancelled(true);
                        }
                    }
                }
            }
        };
    }
}
