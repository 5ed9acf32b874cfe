// Stand-in for the Bukkit API's InventoryView: what a player has open: the top inventory above their own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    ItemStack getCursor();

    void setCursor(ItemStack item);

    String getTitle();
}
