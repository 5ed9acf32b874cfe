/*
 * Stores items for a player, online or not, in the storage holder of their asynchronously fetched
 * player data. An online player is told about it, rate-limited by a shared cooldown.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LostItemsHandler {

    private static final CooldownHandler MESSAGE_COOLDOWN = new CooldownHandler();

    public static void addLostItem(UUID uniqueId, ItemStack... items) {
        Player onlinePlayer = Bukkit.getPlayer(uniqueId);

        if (onlinePlayer != null) {
            // For an online player, a data save is queued on the scheduler for that player before
            // the fetch starts.
            Duels.getScheduler().execute(onlinePlayer, onlinePlayer::saveData);
        }

        Duels.getPlayersManager().fetchPlayerDataAsync(uniqueId)
                .thenAccept(fetchedPlayerData -> {
                    for (ItemStack itemStack : items) {
                        fetchedPlayerData.getStorageHolder().addItem(itemStack);
                    }

                    // The player is captured when the call is made; when it is null, the items are
                    // still stored but no message is sent.
                    if (onlinePlayer != null && MESSAGE_COOLDOWN.checkAndUseCooldown(onlinePlayer, 3.0)) {
                        Translations.send(onlinePlayer, Translations.t("lost-items"));
                    }
                })
                .exceptionally(ex -> {
                    // Errors from fetching or adding items go to Translations.error with the
                    // captured player, which is null when the player was offline.
                    Translations.error(onlinePlayer, ex);
                    return null;
                });
    }
}
