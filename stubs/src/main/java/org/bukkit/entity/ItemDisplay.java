// Stand-in for the Bukkit API's ItemDisplay: a display showing an item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {
    void setItemStack(ItemStack item);
}
