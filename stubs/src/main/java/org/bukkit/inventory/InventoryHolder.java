// Stand-in for the Bukkit API's InventoryHolder: what owns an inventory (a menu view, a chest, a player).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
