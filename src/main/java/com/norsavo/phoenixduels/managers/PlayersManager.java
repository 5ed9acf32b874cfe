package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.playerdata.DataModule;
import com.norsavo.phoenixduels.limbo.playerdata.PendingInserts;
import com.norsavo.phoenixduels.listeners.ChatListener;
import com.norsavo.phoenixduels.listeners.LostItemsListener;
import com.norsavo.phoenixduels.listeners.PlayersListener;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.PlayerDatabaseModel;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.players.history.MatchRecapDatabaseModel;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutDatabaseModel;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreModelHolder;
import com.norsavo.phoenixduels.managers.players.storage.VirtualStorageDatabaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

@Getter
public class PlayersManager {
    /**
     * Cache of loaded player data keyed by UUID. An entry stays here until a disposal timestamp
     * expires in the sweep or an eviction path removes it.
     */
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    private DatabaseRepository<PlayerDatabaseModel> playerRepository;
    private DatabaseRepository<RankingScoreDatabaseModel> rankingScoreRepository;
    private DatabaseRepository<KitLayoutDatabaseModel> layoutsRepository;
    private DatabaseRepository<VirtualStorageDatabaseModel> storageRepository;
    private DatabaseRepository<HistoryRecordDatabaseModel> historyRepository;
    private DatabaseRepository<MatchRecapDatabaseModel> matchRecapRepository;

    /**
     * At most one in-flight fetch future per player. putIfAbsent lets concurrent callers share it,
     * and the entry is removed only by the fetch that installed it.
     */
    private final Map<UUID, CompletableFuture<PlayerData>> fetchRequestQueue = new ConcurrentHashMap<>();
    // Maps cached players and their disposal timestamps
    private final Map<UUID, Long> disposalTimestamps = new ConcurrentHashMap<>();

    /**
     * Per player, the combined future of all saves not yet finished. A fetch waits on it so it
     * never reads rows older than what is being written.
     */
    private final Map<UUID, CompletableFuture<Boolean>> pendingWrites = new ConcurrentHashMap<>();

    /**
     * Hand-off deadlines in epoch millis. While one is live, the sweep skips writing the player's
     * data and disposal evicts it without saving.
     */
    private final Map<UUID, Long> handOffs = new ConcurrentHashMap<>();

    private final PendingInserts pendingInserts = new PendingInserts();

    // When set, players are saved and evicted on quit instead of being cached for ~5s.
    @Setter
    private volatile boolean evictOnQuit;

    public void load() throws Exception {
        this.playerRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), PlayerDatabaseModel.class);
        this.rankingScoreRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), RankingScoreDatabaseModel.class);
        this.layoutsRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), KitLayoutDatabaseModel.class);
        this.storageRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), VirtualStorageDatabaseModel.class);
        this.historyRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), HistoryRecordDatabaseModel.class);
        this.matchRecapRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), MatchRecapDatabaseModel.class);

        Duels.getEventBus().registerListener(new PlayersListener(this));
        Duels.getEventBus().registerListener(new LostItemsListener(this));
        Duels.getEventBus().registerListener(new ChatListener(this));
        // The sweep runs every 100 ticks off the main thread, so it can run concurrently with
        // fetches and saves. That is why every map is concurrent.
        Duels.getScheduler().scheduleAsync(this::updateRecords, 100L, 100L);
    }

    /**
     * Update all cached players and check for expired players
     */
    private void updateRecords() {
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uniqueId = entry.getKey();
            PlayerData record = entry.getValue();
            // Read before the disposal check so an expired hand-off is cleared here and the record
            // is written on this pass.
            boolean handedOff = isHandedOff(uniqueId);

            Long scheduledTime = disposalTimestamps.get(uniqueId);
            // A return through fetchPlayerDataAsync or getPlayerIfCached clears the timestamp,
            // which cancels this disposal.
            if (scheduledTime != null && currentTime >= scheduledTime) {
                // Player data is scheduled for disposal and the time has come
                synchronized (record) {
                    // Only evicts if no return cancelled the disposal since it was read.
                    if (disposalTimestamps.remove(uniqueId, scheduledTime)) {
                        // The data is saved before removal from the cache, so a fetch arriving
                        // after the removal waits on the pending writes started by this save.
                        if (!handedOff) updatePlayerData(record);
                        players.remove(uniqueId, record);

                        continue;
                    }
                }
            }
            if (!handedOff) updatePlayerData(record);
        }
    }

    /**
     * Update player data in the database.
     *
     * @param data The player data to update
     */
    public void updatePlayerData(PlayerData data) {
        savePlayerData(data);
    }

    /**
     * Writes every dirty model of the player through the pending inserts, runs the
     * modules' save hooks and tracks the returned write futures.
     */
    public CompletableFuture<Boolean> savePlayerData(PlayerData data) {
        UUID uniqueId = data.getPlayerHolder().getUniqueId();
        List<CompletableFuture<Boolean>> writes = new ArrayList<>();
        // Locks on the data object so two concurrent saves can't both see a holder as dirty and
        // queue duplicate upserts.
        synchronized (data) {
            if (data.getPlayerHolder().isDirty()) {
                writes.add(pendingInserts.save(playerRepository, data.getPlayerHolder()));
                // The dirty flag is cleared right after the write is queued, not when it
                // completes. A failed write therefore isn't retried by the next sweep.
                data.getPlayerHolder().unmarkDirty();
            }

            if (data.getStorageHolder().isDirty()) {
                writes.add(pendingInserts.save(storageRepository, data.getStorageHolder()));
                data.getStorageHolder().unmarkDirty();
            }

            for (RankingScoreModelHolder score : data.getScoresHolder().values()) {
                if (score.isDirty()) writes.add(pendingInserts.save(rankingScoreRepository, score));
                // The flag is cleared even when the holder wasn't dirty. This is harmless, since
                // only dirty holders are queued.
                score.unmarkDirty();
            }

            // The same monitor deleteKitLayout takes, so a layout being deleted can't be
            // re-upserted by a save iterating at the same time.
            synchronized (data.getLayoutsHolder()) {
                for (KitLayoutModelHolder layout : data.getLayoutsHolder().values()) {
                    if (layout.isDirty()) writes.add(pendingInserts.save(layoutsRepository, layout));
                    layout.unmarkDirty();
                }
            }

            for (DataModule<?> module : data.getModules().values())
                module.onSave();

            // Called inside the lock so successive saves of the same player chain their futures in
            // call order.
            return trackWrites(uniqueId, writes);
        }
    }

    // Records the save's write futures, chained onto any earlier save still in flight,
    // so a later fetch can wait until everything has been written
    private CompletableFuture<Boolean> trackWrites(UUID uniqueId, List<CompletableFuture<Boolean>> writes) {
        // With nothing new to write, the caller still gets the in-flight future if one exists, so
        // "saved" means every earlier write finished.
        if (writes.isEmpty()) {
            CompletableFuture<Boolean> pending = pendingWrites.get(uniqueId);
            return pending == null ? CompletableFuture.completedFuture(true) : pending;
        }

        CompletableFuture<Boolean> batch = CompletableFuture
                .allOf(writes.toArray(new CompletableFuture[0]))
                .thenApply(ignored -> {
                    for (CompletableFuture<Boolean> write : writes)
                        if (!Boolean.TRUE.equals(write.join())) return false;
                    return true;
                });

        CompletableFuture<Boolean> combined = pendingWrites.compute(uniqueId, (key, previous) ->
                previous == null || previous.isDone() ? batch : previous.thenCombine(batch, (a, b) -> a && b));

        // The two-argument remove only deletes this exact future. A newer chain stored by a later
        // save is left in place.
        combined.whenComplete((result, error) -> pendingWrites.remove(uniqueId, combined));
        return combined;
    }

    // Bounded wait so a hung write can't stall the fetch pipeline forever
    private void awaitPendingWrites(UUID uniqueId) {
        CompletableFuture<Boolean> pending = pendingWrites.get(uniqueId);
        if (pending == null) return;

        try {
            // Capped at 5 seconds. On timeout or failure the fetch continues anyway and may read
            // data older than the pending write.
            pending.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the executor thread still sees it after the wait is
            // abandoned.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException ex) {
            Duels.getLogger().warn(uniqueId + ": loading player data before an earlier save finished ("
                    + ex.getClass().getSimpleName() + ")");
        }
    }

    /**
     * Freeze the player's cached data for the given time so the periodic sweep never
     * writes it, after saving whatever is dirty right now.
     */
    public CompletableFuture<Boolean> handOff(UUID uniqueId, long holdMillis) {
        // The deadline is recorded before saving so a sweep running during this save already skips
        // the player.
        handOffs.put(uniqueId, System.currentTimeMillis() + holdMillis);

        PlayerData data = players.get(uniqueId);
        if (data == null) {
            // Nothing cached: complete when the last in-flight save lands
            CompletableFuture<Boolean> pending = pendingWrites.get(uniqueId);
            return pending == null ? CompletableFuture.completedFuture(true) : pending;
        }
        // Saves dirty state now. Later changes made during the hand-off are not written by the
        // sweep.
        return savePlayerData(data);
    }

    public void releaseHandOff(UUID uniqueId) {
        handOffs.remove(uniqueId);
    }

    public boolean isHandedOff(UUID uniqueId) {
        Long until = handOffs.get(uniqueId);
        if (until == null) return false;

        if (System.currentTimeMillis() > until) {
            // The conditional remove leaves a deadline that was refreshed in the meantime by
            // another handOff call.
            handOffs.remove(uniqueId, until);
            return false;
        }
        return true;
    }

    /**
     * Runs right before the login-time refetch. When evicting on quit, drops whatever is
     * still cached for the player (saving anything unwritten) so the coming fetch can't
     * be satisfied by a stale cached PlayerData.
     */
    public void refreshBeforeJoin(UUID uniqueId) {
        // In cache mode the entry is kept because a quick rejoin is meant to reuse the cached
        // object.
        if (!evictOnQuit) return;

        PlayerData stale = players.remove(uniqueId);
        disposalTimestamps.remove(uniqueId);

        if (stale != null) savePlayerData(stale);
    }

    /**
     * Persist an inventory change through the player's own data file, then upsert the
     * player model if it is dirty.
     */
    public void saveAfterInventoryChange(Player player, PlayerData data) {
        player.saveData();
        if (data != null && data.getPlayerHolder().isDirty()) {
            data.getPlayerHolder().unmarkDirty();
            // The result of the upsert isn't tracked in pendingWrites, so a later fetch doesn't
            // wait for it.
            pendingInserts.save(playerRepository, data.getPlayerHolder());
        }
    }

    /**
     * Upsert the storage model directly.
     */
    public CompletableFuture<Boolean> saveStorageNow(PlayerData data) {
        // The flag is cleared before queuing, matching savePlayerData. A failed write isn't
        // retried automatically.
        data.getStorageHolder().unmarkDirty();
        return pendingInserts.save(storageRepository, data.getStorageHolder());
    }

    /**
     * Called when the plugin is reloaded.
     */
    public void reload() throws Exception {
        // Flushes dirty data and evicts expired entries. Players still cached stay cached.
        updateRecords();
    }

    /**
     * Called when the plugin is unloaded.
     */
    public void unload() throws Exception {
        // Flushes dirty data once. Cached entries are not cleared here.
        updateRecords();
    }

    public void disposeCachedPlayerData(OfflinePlayer player) {
        disposeCachedPlayerData(player.getUniqueId());
    }

    public void disposeCachedPlayerData(UUID uniqueId) {
        // This is potentially called on leave, so if the data is not cached then we can just stop here
        if (!players.containsKey(uniqueId)) return;
        if (isHandedOff(uniqueId)) {
            // Handed off: evict immediately without saving
            handOffs.remove(uniqueId);
            players.remove(uniqueId);
            disposalTimestamps.remove(uniqueId);
            return;
        }

        // Evict on quit: remove from the cache and save right away
        if (evictOnQuit) {
            PlayerData data = players.remove(uniqueId);
            disposalTimestamps.remove(uniqueId);
            if (data != null) savePlayerData(data);
            return;
        }

        // Otherwise keep cached briefly for a quick return.
        disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)); // Cache for 5 seconds
    }

    /**
     * Asynchronously get player information from the cache or database.
     *
     * @param player The player to get information from.
     * @return CompletableFuture containing the PlayerData, newly created if the player has no stored data.
     */
    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer player) {
        return fetchPlayerDataAsync(player.getUniqueId());
    }

    public CompletableFuture<PlayerData> fetchPlayerDataAsync(UUID uniqueId) {
        Duels.debug(uniqueId + ": fetchPlayerDataAsync");
        PlayerData cached = claimCached(uniqueId);
        if (cached != null) {
            Duels.debug(uniqueId + ": fetchPlayerDataAsync cached");
            // Cancels a pending disposal because the player is being used again.
            disposalTimestamps.remove(uniqueId);
            return CompletableFuture.completedFuture(cached);
        }
        Duels.debug(uniqueId + ": No cache, going to process data request");

        // One future per player, shared by everyone who asked, and identical to the
        // future that gets completed - the timeout watchdog below warns without ever
        // completing it, so a slow database delivers the data instead of null
        CompletableFuture<PlayerData> future = new CompletableFuture<>();
        // Only the caller that inserts the future starts a database load. Everyone else gets the
        // same future back.
        CompletableFuture<PlayerData> inFlight = fetchRequestQueue.putIfAbsent(uniqueId, future);
        if (inFlight != null) {
            Duels.debug(uniqueId + ": CompletableFuture ready: " + inFlight.hashCode());
            return inFlight;
        }

        Duels.debug(uniqueId + ": Processing data request...");

        CompletableFuture<PlayerData> fetch;
        try {
            fetch = CompletableFuture.supplyAsync(() -> {
                awaitPendingWrites(uniqueId);
                PlayerData data = getPlayerFromDatabaseSync(uniqueId);
                // The data is cached before the shared future completes, so callers resumed by it
                // see the cache populated.
                players.put(uniqueId, data);
                return data;
            }, Utilities.getAsyncService());
        } catch (RuntimeException e) {
            // If submission to the executor fails, the queue entry is withdrawn so later fetches
            // aren't stuck on a future that never completes.
            fetchRequestQueue.remove(uniqueId, future);
            throw e;
        }

        // Watchdog only warns about a slow fetch; it never completes the shared future
        long fetchTimeout = Duels.getConfiguration().getDatabase().getFetchTimeout();
        Utilities.getSchedulerService().schedule(() -> {
            if (!future.isDone())
                Duels.getLogger().warn(uniqueId + ": Data fetch is taking longer than " + fetchTimeout + "ms - still waiting on the database, not retrying.");
        }, fetchTimeout, TimeUnit.MILLISECONDS);

        fetch.whenComplete((data, throwable) -> {
            // The queue entry is removed before completing, so a fetch started after the failure
            // can try again.
            fetchRequestQueue.remove(uniqueId, future);
            if (throwable != null) {
                Duels.getLogger().error("Error fetching player information", throwable);
                future.completeExceptionally(throwable);
            } else {
                future.complete(data);
            }
        });

        Duels.debug(uniqueId + ": CompletableFuture ready: " + future.hashCode());
        return future;
    }

    /**
     * Gets player data from the cache or returns null if it is not cached.
     *
     * @param uniqueId     The UUID of the player
     * @param requestCache Whether to request the cache if it is not found
     * @return PlayerData if found, or null if not found
     */
    public PlayerData getPlayerIfCached(UUID uniqueId, boolean requestCache) {
        // Any lookup cancels a pending disposal, even when nothing is cached.
        disposalTimestamps.remove(uniqueId);
        PlayerData data = claimCached(uniqueId);
        if (data == null && requestCache) fetchPlayerDataAsync(uniqueId);
        return data;
    }

    // Cancels a pending disposal and returns the cached data, or null if it was evicted.
    // Locks on the data so it can't interleave with the sweep's eviction.
    private PlayerData claimCached(UUID uniqueId) {
        PlayerData cached = players.get(uniqueId);
        if (cached == null) return null;
        synchronized (cached) {
            disposalTimestamps.remove(uniqueId);
            return players.get(uniqueId) == cached ? cached : null;
        }
    }

    /**
     * Gets player data from the cache or returns null if it is not cached.
     *
     * @param player       The OfflinePlayer to get data from
     * @param requestCache Whether to request the cache if it is not found
     * @return PlayerData if found, or null if not found
     */
    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        return getPlayerIfCached(player.getUniqueId(), requestCache);
    }

    /**
     * Gets player data from the cache. If it is not cached, it will throw an exception.
     * You should only use this method if you are <b>sure</b> that the player data is cached.
     *
     * @param player The OfflinePlayer to get data from
     * @return PlayerData if found, or throws an exception if not found
     * @throws IllegalStateException if the player data is not cached
     */
    public PlayerData getCachedDataNow(OfflinePlayer player) {
        return getCachedDataNow(player.getUniqueId());
    }

    /**
     * Gets player data from the cache. If it is not cached, it will throw an exception.
     * You should only use this method if you are <b>sure</b> that the player data is cached.
     *
     * @param uniqueId The UUID of the player to get data from
     * @return PlayerData if found, or throws an exception if not found
     * @throws IllegalStateException if the player data is not cached
     */
    public PlayerData getCachedDataNow(UUID uniqueId) {
        // On a miss this starts an async load and still throws. A later call may succeed.
        PlayerData data = getPlayerIfCached(uniqueId, true);
        if (data == null)
            throw new IllegalStateException("Player Data is not available");
        return data;
    }

    /**
     * Checks if the data of the player is cached.
     *
     * @param player The OfflinePlayer to check if the data is cached.
     * @return true if the data is cached, false otherwise.
     */
    public boolean isDataCached(OfflinePlayer player) {
        return players.containsKey(player.getUniqueId());
    }

    /**
     * ONLY USE THIS IF YOU ARE SURE THAT THE PLAYER INFORMATION IS CACHED!
     * Otherwise it loads the data synchronously from the database on the calling thread.
     *
     * @param player The player to get information from.
     * @return A player
     */
    @Deprecated
    public PlayerData unsafeFetchPlayerData(OfflinePlayer player) {
        if (players.containsKey(player.getUniqueId()))
            return players.get(player.getUniqueId());

        // The result of this path is not put into the cache, so repeated calls hit the database
        // each time.
        return getPlayerFromDatabaseSync(player.getUniqueId());
    }

    // This method is private because we expect developers to handle this method just by using fetchPlayerDataAsync
    private PlayerData getPlayerFromDatabaseSync(UUID uniqueId) {
        Duels.debug(uniqueId + ": getPlayerFromDatabaseSync");
        PlayerDatabaseModel playerModel = playerRepository.fetchNowBy("UniqueId", uniqueId.toString());
        PlayerData record = null;
        if (playerModel == null) {
            Duels.debug(uniqueId + ": Player Model empty");
            // A first-time player gets a fresh record. Its insert is queued but not tracked in
            // pendingWrites.
            record = new PlayerData(uniqueId, Bukkit.getOfflinePlayer(uniqueId).getName());
            pendingInserts.save(playerRepository, record.getPlayerHolder());
        } else {
            Duels.debug(uniqueId + ": playerModel present - " + playerModel.hashCode());
            Duels.debug(uniqueId + ": now loading storage model...");

            VirtualStorageDatabaseModel storageModel = storageRepository.fetchNowBy("UniqueId", uniqueId.toString());
            Duels.debug(uniqueId + ": storage model loaded - " + (storageModel == null ? "null" : storageModel.hashCode()));

            Duels.debug(uniqueId + ": now loading scoresModel...");

            List<RankingScoreDatabaseModel> scoresModel = rankingScoreRepository.fetchAllNowBy("UniqueId", uniqueId.toString());
            Duels.debug(uniqueId + ": scoresModel loaded - " + (scoresModel == null ? "null" : scoresModel.hashCode()));

            Duels.debug(uniqueId + ": now loading layoutsModel...");

            List<KitLayoutDatabaseModel> layoutsModel = layoutsRepository.fetchAllNowBy("UniqueId", uniqueId.toString());
            Duels.debug(uniqueId + ": layoutsModel loaded - " + (layoutsModel == null ? "null" : layoutsModel.hashCode()));

            Duels.debug(uniqueId + ": now loading playerKitsModel...");

            Duels.debug(uniqueId + ": preparing player data now - ");
            record = PlayerData.from(playerModel, storageModel, scoresModel, layoutsModel);

            for (DataModule<?> module : record.getModules().values())
                module.onLoad();

            Duels.debug(uniqueId + ": record created - " + record.hashCode());
        }

        Duels.debug(uniqueId + ": record ready - " + record.hashCode());
        return record;
    }

    public void deleteKitLayout(PlayerData data, String modeIdentifier) {
        KitLayoutModelHolder layout = data.getLayoutorNull(modeIdentifier);
        if (layout == null) return;

        // Both the delete and the map removal happen under the lock savePlayerData uses for
        // layouts, so a deleted layout can't be re-saved.
        synchronized (data.getLayoutsHolder()) {
            pendingInserts.delete(layoutsRepository, layout);
            data.getLayoutsHolder().remove(modeIdentifier);
        }
    }
}
