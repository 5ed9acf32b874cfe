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

    /** The item in the main hand (old name). */
    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    /** Makes the material unusable for the ticks, as after an ender pearl throw. */
    void setCooldown(org.bukkit.Material material, int ticks);

    int getFoodLevel();

    void setFoodLevel(int level);

    float getSaturation();

    void setSaturation(float saturation);

    float getExhaustion();

    void setExhaustion(float exhaustion);
}
