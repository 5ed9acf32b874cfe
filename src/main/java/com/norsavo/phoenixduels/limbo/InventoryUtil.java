package com.norsavo.phoenixduels.limbo;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Whole-inventory operations on players.
 */
public final class InventoryUtil {

    private InventoryUtil() {
    }

    /** A copy of every slot of the inventory (storage, armor, off hand), null where empty. */
    public static ItemStack[] getPlayerInventory(PlayerInventory inventory) {
        ItemStack[] contents = inventory.getContents();
        ItemStack[] copy = new ItemStack[contents.length];
        for (int index = 0; index < contents.length; index++) {
            // Each stack is cloned so that the copy is independent of the player's stacks.
            copy[index] = contents[index] == null ? null : contents[index].clone();
        }
        return copy;
    }

    /** Whether the player's inventory has an empty storage slot. */
    public static boolean hasAvailableSlot(Player player) {
        // -1 from firstEmpty means no slot is free.
        return player.getInventory().firstEmpty() != -1;
    }

    /** Empties every slot, armor and off hand included, and the item held on the cursor. */
    public static void clearPlayerInventory(Player player) {
        player.getInventory().clear();
        // The cursor is cleared as well, so an item held there while a view is open is not kept.
        player.setItemOnCursor(null);
    }

    /** Drops everything the player carries at their feet, then empties the inventory. */
    public static void dropPlayerContents(Player player) {
        Location location = player.getLocation();
        for (ItemStack item : player.getInventory().getContents()) {
            // An empty slot can show as null or as AIR; both are skipped.
            if (item == null || item.getType() == Material.AIR) continue;
            // Clones are dropped, so the dropped items are separate objects from the stacks
            // cleared below.
            location.getWorld().dropItemNaturally(location, item.clone());
        }
        // Cleared only after the drops, since clearing first would leave nothing to drop.
        clearPlayerInventory(player);
    }

    /** Removes every potion effect the player has. */
    public static void clearPlayerActivePotions(Player player) {
        // A copy is walked, so removals cannot change the collection being iterated.
        for (PotionEffect effect : new ArrayList<>(player.getActivePotionEffects())) {
            player.removePotionEffect(effect.getType());
        }
    }
}
