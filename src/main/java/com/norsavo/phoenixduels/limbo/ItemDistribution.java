package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.handler.LostItemsHandler;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shares items out among players.
 */
public final class ItemDistribution {

    private ItemDistribution() {
    }

    /**
     * Deals the items one by one to the players in turn (the first item to the first player, the
     * second to the second, ...). An online player gets the item in the inventory; what does not
     * fit, and every item of an offline player, is kept as a lost item of theirs.
     */
    public static void distributeItems(List<ItemStack> items, List<UUID> players) {
        // Without players the method returns, which also keeps index % 0 from being reached.
        if (players.isEmpty()) return;
        for (int index = 0; index < items.size(); index++) {
            // Dealt in turn: with 5 items and 2 players, the first gets items 1, 3 and 5, and the
            // second gets 2 and 4.
            UUID uniqueId = players.get(index % players.size());
            ItemStack item = items.get(index);
            Player player = Bukkit.getPlayer(uniqueId);
            if (player == null) {
                LostItemsHandler.addLostItem(uniqueId, item);
                continue;
            }
            // addItem returns the stacks that did not fit; an empty map means everything fit.
            for (ItemStack left : player.getInventory().addItem(item).values()) {
                LostItemsHandler.addLostItem(uniqueId, left);
            }
        }
    }
}
