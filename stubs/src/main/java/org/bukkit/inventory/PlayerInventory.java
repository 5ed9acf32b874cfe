// Stand-in for the Bukkit API's PlayerInventory: a player's own inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory extends Inventory {
    /** The first empty storage slot, or -1 when it is full. */
    int firstEmpty();

    void setContents(ItemStack[] items);

    /** Every slot (storage, armor, off hand), null where empty. */
    ItemStack[] getContents();

    void clear();

    /** Adds the items where they fit; what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getArmorContents();

    ItemStack getItemInOffHand();

    /** The item in the main hand (old name). */
    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
