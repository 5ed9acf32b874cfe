/*
 * Snapshots each player's inventory and potion effects into their cached data, then saves the
 * resulting database models as one asynchronous batch and reports the outcome through the given
 * callbacks on the main thread. The collection overload only converts to an array and delegates.
 * On failure, the snapshots are cleared and holders that had one are marked dirty again, so a
 * later save still covers them.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.PlayerDatabaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import lombok.NonNull;

import org.bukkit.entity.Player;

/**
 * Batch persistence operations for player data.
 */
public class PlayerDatabaseService {

    public static void cachePlayerState(
            PhoenixDuels plugin,
            @NonNull Runnable onSuccess,
            @NonNull Consumer<Throwable> onFail,
            Collection<Player> players) {
        cachePlayerState(plugin, onSuccess, onFail, players.toArray(new Player[0]));
    }

    public static void cachePlayerState(
            PhoenixDuels plugin,
            @NonNull Runnable onSuccess,
            @NonNull Consumer<Throwable> onFail,
            Player... players) {
        List<PlayerDatabaseModel> toSave = new ArrayList<>();
        Player missingRowPlayer = null;
        for (Player player : players) {
            PlayerData data = plugin.getPlayersManager().getCachedDataNow(player);
            data.cacheInventory(player);
            data.cachePotionEffects(player);
            // Cleared before the save starts; the failure branch restores the dirty flag.
            data.getPlayerHolder().unmarkDirty();

            PlayerDatabaseModel dbModel = data.getPlayerHolder().getDatabaseModel();
            toSave.add(dbModel);
            // Only the first player with no stored row (id -1) is recorded, and the whole batch is
            // then rejected, so no partial update is written.
            if (dbModel.getId() == -1 && missingRowPlayer == null) {
                missingRowPlayer = player;
            }
        }

        CompletableFuture<Void> future;
        if (missingRowPlayer != null) {
            // Failing the future directly sends this case through the same callback and rollback
            // as a repository error.
            future = new CompletableFuture<>();
            future.completeExceptionally(new IllegalStateException("Player data of " + missingRowPlayer.getName()
                    + " (" + missingRowPlayer.getUniqueId()
                    + ") is not stored in the database yet, inventory not snapshotted"));
        } else {
            future = plugin.getPlayersManager().getPlayerRepository()
                    .updateAllLater(toSave);
        }

        // Both outcomes are handed to runSync because this callback runs on whatever thread
        // completes the future.
        future.whenComplete((r, ex) -> {
            if (ex == null) {
                plugin.getScheduler().runSync(onSuccess);
            } else {
                for (Player player : players) {
                    PlayerData data = plugin.getPlayersManager().getCachedDataNow(player);
                    // Read before the clears below, since afterwards both checks would report no
                    // snapshot.
                    boolean needDatabaseUpdate = data.validCachedInventory() || data.validCachedPotionEffects();
                    data.unsafeSetCachedInventory(null);
                    data.unsafeSetCachedPotionEffects(null);
                    if (needDatabaseUpdate) {
                        data.getPlayerHolder().markDirty();
                    }
                }
                plugin.getScheduler().runSync(() -> onFail.accept(ex));
            }
        });
    }

}
