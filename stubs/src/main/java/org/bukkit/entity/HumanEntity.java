// Stand-in for the Bukkit API's HumanEntity: a living entity with an inventory.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, org.bukkit.inventory.InventoryHolder {
    void closeInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView getOpenInventory();


    void setItemOnCursor(ItemStack item);
}
