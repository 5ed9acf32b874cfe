/*
 * Schedules a delayed check after each join that loads the player's data asynchronously and, if
 * the storage holder has any items, tells the player there are items to redeem.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.PlayersManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * This class is responsible for handling the lost items system
 * when a player joins the server.
 */
public class LostItemsListener implements Listener {

    private final PlayersManager manager;

    public LostItemsListener(PlayersManager manager) {
        this.manager = manager;
    }

    @EventHandler
    protected void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Duels.runSyncFor(Duels.getScheduler(), player, () -> {
            // The player may have left during the delay, in which case no data is fetched.
            if(!player.isOnline()) return;
            manager.fetchPlayerDataAsync(player).whenComplete((playerData, throwable) -> {
                // Null data also covers a failed load, because whenComplete passes a null result
                // when an exception occurs.
                if(playerData == null) return;
                if(!playerData.getStorageHolder().getItems().isEmpty())
                    Translations.send(player, Translations.t("items-to-redeem"));
            });
        }, 60L);
    }
}
