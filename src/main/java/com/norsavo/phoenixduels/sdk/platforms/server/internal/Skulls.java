/*
 * Builds player-head items that show a given player's skin.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.internal;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player heads.
 */
public final class Skulls {

    private Skulls() {
    }

    /**
     * A head showing the player's skin.
     */
    public static ItemStack getPlayerHead(OfflinePlayer player) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // When getItemMeta gives null, the head comes back with no owner.
        if (meta != null) {
            meta.setOwningPlayer(player);
            // The meta is a copy, so setting it back makes the owner stick.
            head.setItemMeta(meta);
        }
        return head;
    }
}
