// Stand-in for Nexo's ItemBuilder: builds one of Nexo's custom items.
package com.nexomc.nexo.items;

import org.bukkit.inventory.ItemStack;

public interface ItemBuilder {
    ItemStack build();
}
