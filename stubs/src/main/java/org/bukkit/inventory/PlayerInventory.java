// Stand-in for the Bukkit API's PlayerInventory: a player's own inventory.
package org.bukkit.inventory;

public interface PlayerInventory {
    /** The first empty storage slot, or -1 when it is full. */
    int firstEmpty();
}
