// Stand-in for the Bukkit API's InventoryType: the kind of an inventory.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Bukkit's enum has many more kinds, such as FURNACE.
     */
    CHEST, CRAFTING, PLAYER
}
