// Stand-in for the Bukkit API's PlayerInventory: a player's own inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    /** The first empty storage slot, or -1 when it is full. */
    int firstEmpty();

    /** Every slot (storage, armor, off hand), null where empty. */
    ItemStack[] getContents();

    void clear();

    /** Adds the items where they fit; what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);


    void setContents(ItemStack[] items);
}
