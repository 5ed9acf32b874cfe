// Stand-in for the Bukkit API's InventoryAction: what a click does to the items.
package org.bukkit.event.inventory;

public enum InventoryAction {
    /**
     * Bukkit's enum has more actions, such as PICKUP_HALF.
     */
    PICKUP_ALL, PLACE_ALL, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR, NOTHING
}
