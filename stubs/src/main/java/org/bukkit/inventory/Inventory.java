// Stand-in for the Bukkit API's Inventory: a set of item slots.
package org.bukkit.inventory;

public interface Inventory {
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    int getSize();

    InventoryHolder getHolder();

    void clear();

    org.bukkit.event.inventory.InventoryType getType();
}
