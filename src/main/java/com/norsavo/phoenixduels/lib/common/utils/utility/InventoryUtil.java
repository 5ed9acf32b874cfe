package com.norsavo.phoenixduels.lib.common.utils.utility;

import org.bukkit.entity.Player;

/**
 * Chest slot positions as columns (x, 1 to 9) and rows (y, from 1 at the top).
 */
public final class InventoryUtil {

    private InventoryUtil() {
    }

    /** The raw slot of a column and row: (1, 1) gives 0, (5, 3) gives 22. */
    public static int getPositionRaw(int x, int y) {
        // Rows are 9 slots wide, and x and y both start at 1, so each is moved to 0 first: (9, 2)
        // gives 17.
        return (y - 1) * 9 + (x - 1);
    }

    /** The inverse of getPositionRaw: {column, row}. */
    public static int[] getXYPosition(int rawSlot) {
        // 22 gives {5, 3}, and 0 gives {1, 1}.
        return new int[] {rawSlot % 9 + 1, rawSlot / 9 + 1};
    }

    /** Whether the player's inventory has an empty storage slot. */
    public static boolean hasAvaliableSlot(Player player) {
        // firstEmpty returns -1 when no slot is free.
        return player.getInventory().firstEmpty() != -1;
    }
}
