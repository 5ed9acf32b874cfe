/*
 * Keeps the registry of duel maps read from YAML files in the plugin's maps folder, ordered by
 * sort order and then identifier, and manages the arena instances generated for each map. Loading
 * fills a sorted set of cached maps under its lock, renumbers sort orders and queues a save for
 * each map whose order changed. Per-map arena pools are created on first request and flip arenas
 * between busy and available on match start and end events. Creating, deleting and undoing arenas
 * copies a template (a WorldEdit schematic or a captured block-diff state) into the world, and
 * keeps per-admin undo holds that lapse after five minutes. On the Lite edition, loaded files,
 * registered maps and arenas per map are capped.
 */
package com.norsavo.phoenixduels.managers;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchPreEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPreStartEvent;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.ParticleUtil;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.SortedCustomSet;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.particles.Particle;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.managers.maps.AutoArenaGenerator;
import com.norsavo.phoenixduels.managers.maps.CachedMap;
import com.norsavo.phoenixduels.managers.maps.GridArenaGenerator;
import com.norsavo.phoenixduels.managers.maps.GridProgressUtil;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MapsManager implements Listener {

    /** Maximum number of maps that can be registered in the Lite edition */
    public static final int LITE_MAX_MAPS = 5;

    /** Maximum number of generated arenas per map in the Lite edition */
    public static final int LITE_MAX_ARENAS_PER_MAP = 2;

    /**
     * Linked servers gain one bonus map slot. Read on every call via {@link ServerLinks}, so the
     * cap follows the link state while the plugin runs.
     */
    public static final int LINKED_MAP_BONUS = 1;

    /**
     * Gives 5 normally and 6 while ServerLinks reports a link, re-read on each call.
     */
    public static int liteMaxMaps() {
        return LITE_MAX_MAPS + (ServerLinks.isLinked() ? LINKED_MAP_BONUS : 0);
    }

    /**
     * Maximum number of map files that get loaded on the Lite edition. Files beyond this
     * number are skipped at load time and never read.
     */
    public static int liteMaxLoadedMaps() {
        // Fixed at 6 whatever the link state, so it matches liteMaxMaps() only on a linked server.
        return 6;
    }

    @Getter
    private final PhoenixDuels plugin;
    /**
     * Orders maps by sort order, breaking ties by identifier; the second argument receives an
     * index and writes it back as the map's sort order. Its monitor is also the lock held by
     * loading and by identifier lookups.
     */
    @Getter
    private final SortedCustomSet<CachedMap> mapsSet = new SortedCustomSet<>(
        Comparator.comparingInt((CachedMap c) -> c.getMap().getSortOrder())
            .thenComparing(c -> c.getMap().getIdentifier()),
        (cachedMap, sortIndex) -> cachedMap.getMap().setSortOrder(sortIndex));

    /** Per-map arena pools, created lazily (see {@link MapArenasPool}). */
    private final java.util.Map<Map, MapArenasPool> lazyPools = new HashMap<Map, MapArenasPool>();

    /** Undo holds keyed by admin UUID (time is captured when the hold is registered). */
    private final java.util.Map<UUID, PendingArenaUndo> pendingArenaUndos = new HashMap<UUID, PendingArenaUndo>();

    /** Grid-mode undo holds: all arenas registered in one batch, keyed by admin UUID. */
    private final java.util.Map<UUID, List<GridUndoEntry>> pendingGridUndos =
        new HashMap<UUID, List<GridUndoEntry>>();
    @Getter
    private final AutoArenaGenerator autoArenaGenerator = new AutoArenaGenerator(this);
    @Getter
    private final GridArenaGenerator gridArenaGenerator = new GridArenaGenerator(this);

    /**
     * 5 minutes, that is 300000 ms, counted from when the hold was registered.
     */
    private static final long UNDO_EXPIRATION_MILLIS = TimeUnit.MINUTES.toMillis(5);

    public MapsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Maps are loaded before the listener is registered, so start and end events are only handled
     * once the set is filled.
     */
    public void load() throws Exception {
        loadMapsFromFolder();
        plugin.getEventBus().registerListener(this);
    }

    /** Returns the lazily-created arena pool for {@code map}, creating it on first request. */
    public MapArenasPool getMapPool(final Map map) {
        // Check-then-put without a lock; the first call for a map creates the pool and later calls
        // reuse it.
        MapArenasPool pool = lazyPools.get(map);
        if (pool == null) {
            pool = new MapArenasPool(this, map);
            lazyPools.put(map, pool);
        }
        return pool;
    }

    /**
     * The whole load runs under the mapsSet lock, so identifier lookups from other threads wait
     * until loading and renumbering end.
     */
    private void loadMapsFromFolder() throws Exception {
        synchronized (mapsSet) {
            mapsSet.clear();
            File mapsFolder = new File(plugin.getDataFolder(), "maps");
            // A missing maps folder is taken from an existing "arenas" folder by renaming it; when
            // neither exists an empty maps folder is created.
            if (!mapsFolder.exists()) {
                File arenasFolder = new File(plugin.getDataFolder(), "arenas");

                if (arenasFolder.exists())
                    arenasFolder.renameTo(mapsFolder);
                else
                    mapsFolder.mkdirs();
            }


            // An empty folder returns here, so no renumbering or saves happen.
            boolean empty = mapsFolder.listFiles().length == 0;

            if (empty)
                return;

            int loadedCount = 0;

            for (File file : mapsFolder.listFiles()) {
                // Subfolders and non-YAML files are skipped; the extension is compared
                // case-insensitively, so "Duel.YML" is read too.
                if (!file.isFile() || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml"))
                    continue;

                final String fileName = FileUtil.getNameWithoutExtension(file.getName());

                // Lite edition: files beyond the loaded-maps cap are skipped.
                if (Duels.getEdition() == Edition.LITE) {
                    // Only files that passed the filter are counted, including ones later refused
                    // as duplicates; with 8 YAML files on Lite, the 7th and 8th are skipped. Which
                    // files those are depends on the order listFiles returns, which the JDK does
                    // not fix.
                    loadedCount++;

                    if (loadedCount > liteMaxLoadedMaps()) {
                        plugin.getLogger().warn("Map \"" + fileName + "\" was not loaded. Maximum amount ("
                            + liteMaxLoadedMaps() + ") allowed exceeded for the free version.");
                        continue;
                    }
                }

                // The map starts blank and is marked registered before its file is read, since
                // disk maps count as registered.
                Map map = new Map(plugin);
                // Maps loaded from disk count as registered.
                map.markRegistered();
                CachedMap cachedInstance = createCache(map, fileName);
                // validate() runs before the identifier is read by the duplicate check below.
                cachedInstance.getConfigurationWorker().validate();

                // Lite edition: remove the auto-generation block from the file itself.
                if (Duels.getEdition() == Edition.LITE)
                    stripLiteOnlyMapKeys(file);

                // Identifiers are compared case-insensitively, so "Desert" and "desert" clash and
                // the first file read wins. The lookup re-enters the lock this thread already
                // holds.
                if (getMapOrNull(map.getIdentifier()) != null) {
                    plugin.getLogger().warn("Arena \"" + map.getIdentifier() + "\" already registered. Do you have duplicated files?");
                    continue;
                }

                mapsSet.add(cachedInstance);
            }

            // Records each map's order before normalize(); an identity map is used so keys are
            // matched by object, not by equals. Maps whose order is unchanged afterwards are not
            // saved, so an already-ordered folder writes nothing.
            java.util.Map<CachedMap, Integer> loadedOrders = new IdentityHashMap<>();
            for (CachedMap cached : mapsSet)
                loadedOrders.put(cached, cached.getMap().getSortOrder());
            mapsSet.normalize();
            for (CachedMap cached : mapsSet)
                if (loadedOrders.get(cached) != cached.getMap().getSortOrder())
                    plugin.getFilesWorker().queueSave(cached.getConfigurationWorker());
        }
    }

    /**
     * Removes the {@code auto-generation} key from a map file. Only called on the
     * {@link Edition#LITE} edition.
     */
    private void stripLiteOnlyMapKeys(File file) {
        // The whole file is loaded and saved back with the key set to null; an I/O failure only
        // logs a warning and loading continues.
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

            yaml.set("auto-generation", null);
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().warn("Failed to strip free-only keys from map \"" + file.getName() + "\": " + e.getMessage());
        }
    }

    /**
     * Only the map set is cleared; lazily created pools and pending undo holds are kept.
     */
    public void unload() {
        mapsSet.clear();
    }

    public void reload() throws Exception {
        unload();
        loadMapsFromFolder();
    }

    /**
     * Throws through Validate when the identifier is not registered; the save is only queued with
     * the files worker, not written here.
     */
    public void saveMap(Map map) {
        CachedMap cache = getCachedMapOrNull(map.getIdentifier());
        Validate.isTrue(cache != null, "Arena is not present in the system");
        plugin.getFilesWorker().queueSave(cache.getConfigurationWorker());
    }

    /**
     * An identifier already present, compared case-insensitively, returns silently without
     * changing anything.
     */
    public void registerMap(Map map, boolean createFile) {
        if (getCachedMapOrNull(map.getIdentifier()) != null)
            return;

        // Lite edition: no more registered maps once the cap is reached.
        if (isAtLiteMapLimit())
            throw new IllegalStateException(Translations.t("plans.limit.maps", "%limit%", liteMaxMaps())[0]);

        // Spaces and dashes become underscores, so "My-Map 1" is saved as maps/My_Map_1.yml; a
        // second identifier that gives the same file name is refused.
        String fileName = map.getIdentifier().replace(" ", "_").replace("-", "_");
        // File names are compared case-insensitively, so "Arena-1" and "ARENA 1" both map to
        // ARENA_1.yml and the second is refused.
        for (CachedMap other : mapsSet)
            if (other.getConfigurationWorker().getConfigurationFile().getName().equalsIgnoreCase(fileName + ".yml"))
                throw new IllegalStateException("Map file \"" + fileName + ".yml\" is already used by another map");

        // The cache must be in the set before saveMap, which throws for unregistered identifiers.
        mapsSet.add(createCache(map, fileName));

        if (createFile)
            saveMap(map);

        map.markRegistered();
    }

    /**
     * Drops a map from memory (and, with {@code eraseFile}, deletes its configuration file,
     * its blob and its regen state).
     */
    public void unregisterMap(Map map, boolean eraseFile) {
        // Unknown maps return without touching pools or files.
        CachedMap cache = getCachedMapOrNull(map.getIdentifier());
        if (cache == null)
            return;

        // Force-stop live matches on every arena of this map.
        MapArenasPool pool = getMapPool(map);
        // Matches are looked up per physical arena and stopped with the forced flag before the
        // pool is cleared.
        for (PhysicalArena instance : pool.getInstances()) {
            ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(instance);

            if (currentMatch != null)
                currentMatch.stop(true);
        }

        // The pool is emptied and dropped, so a later getMapPool call builds a fresh one.
        pool.clear();
        lazyPools.remove(map);
        mapsSet.remove(cache);

        if (eraseFile) {
            // The file deletion result is ignored; blob and regen state are deleted through their
            // managers with false passed to each.
            cache.getConfigurationWorker().getConfigurationFile().delete();
            plugin.getBlobManager().deleteBlob(map.getBlobKey(), false);
            plugin.getRegenStateManager().deleteState(map.getBlobKey(), false);
        }
    }

    public Map getMapOrNull(String identifier) {
        // Null returns null at once rather than being compared against identifiers.
        if (identifier == null) return null;

        CachedMap cached = getCachedMapOrNull(identifier);
        return cached == null ? null : cached.getMap();
    }

    /**
     * Stable identifier of a generated arena instance (not an index - arenas can be deleted
     * in the middle of the list).
     */
    public static String arenaInstanceKey(VirtualArena instance) {
        // Joins world name and reference coordinates with semicolons, so the key survives
        // deletions of other instances and two instances on the same reference share one key.
        ArenaLocation reference = instance.getReference();
        return reference.getWorldName() + ";" + reference.getX() + ";" + reference.getY() + ";" + reference.getZ();
    }

    /** Resolves an instance key (from {@link #arenaInstanceKey}) back to the instance, if it still exists. */
    public VirtualArena findArenaInstance(Map map, String instanceKey) {
        if (instanceKey == null) return null;

        // Linear scan; the first instance whose key matches is returned, and null if none does.
        for (VirtualArena candidate : map.getArenas())
            if (arenaInstanceKey(candidate).equals(instanceKey))
                return candidate;

        return null;
    }

    private CachedMap getCachedMapOrNull(String identifier) {
        synchronized (mapsSet) {
            // Case-insensitive match; a null identifier matches nothing, since
            // equalsIgnoreCase(null) is false.
            return mapsSet.stream()
                .filter(c -> c.getMap().getIdentifier().equalsIgnoreCase(identifier))
                .findFirst()
                .orElse(null);
        }
    }

    private CachedMap createCache(Map map, String fileName) {
        // The relative target path "maps/<fileName>.yml" is the file whose name registerMap checks
        // for collisions.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(plugin, map, "map.yml", "maps/" + fileName + ".yml");

        return new CachedMap(configurationWorker, map);
    }

    public Set<String> getMapsIdentifier() {
        // Includes disabled maps; identifiers differing only in case would both appear.
        return mapsSet.stream()
            .map(c -> c.getMap().getIdentifier())
            .collect(Collectors.toSet());
    }

    public List<Map> getMaps() {
        // Only enabled maps; use getRegisteredMaps for all of them.
        return mapsSet.stream()
            .map(cached -> cached.map)
            .filter(Map::isEnabled)
            .collect(Collectors.toList());
    }

    /** Every registered map, enabled or not. */
    public List<Map> getRegisteredMaps() {
        return mapsSet.stream()
            .map(cached -> cached.map)
            .collect(Collectors.toList());
    }

    public int countMaps() {
        // Counts every registered map, disabled ones included, so disabled maps also use up Lite
        // slots.
        return mapsSet.size();
    }

    /**
     * Always false outside the Lite edition; on Lite, true once the count reaches 5, or 6 when
     * linked.
     */
    public boolean isAtLiteMapLimit() {
        return Duels.getEdition() == Edition.LITE && countMaps() >= liteMaxMaps();
    }

    @EventHandler
    public void onMatchStart(MatchPreStartEvent event) {
        // The cast assumes every pre-start match is an ArenaMatch; any other type throws
        // ClassCastException. The pool is created on demand if none exists.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        MapArenasPool pool = getMapPool(match.getArena().getParent());

        pool.markBusy(match.getArena());
    }

    @EventHandler
    public void onMatchEnd(MatchPreEndEvent event) {
        // Mirrors the start handler, returning the arena to its pool's available set.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        MapArenasPool pool = getMapPool(match.getArena().getParent());

        pool.markAvailable(match.getArena());
    }

    /**
     * Only WorldEdit maps need the plugin; other engines capture block state internally.
     */
    public void generateBlobFile(Map map) throws Exception {
        if (map.getRegenEngine() == RegenEngine.WORLDEDIT && !plugin.isWorldEditInstalled())
            throw new IllegalStateException("WorldEdit/FAWE plugin is required to create an instance");

        // The first available (not busy) instance is the copy source; a map whose arenas are all
        // in matches cannot be captured.
        PhysicalArena physicalArena = Iterables.getFirst(getMapPool(map).getAvailableInstances(), null);

        if (physicalArena == null)
            throw new IllegalStateException("There are no available instances to copy the arena. Try again later.");

        if (physicalArena.getUniversalRegion() == null)
            throw new IllegalStateException("Universal Region is invalid.");

        // WorldEdit maps save a schematic; every other engine captures the internal block state.
        switch (map.getRegenEngine()) {
            case WORLDEDIT:
                // The schematic is anchored at the source instance's reference location, so later
                // pastes line up relative to each target's reference.
                plugin.getBlobManager().generateClipboardAndSave(
                    map.getBlobKey(),
                    physicalArena.getUniversalRegion(),
                    physicalArena.getInstance().getReference().toLocation()
                );
                break;
            default:
                plugin.getRegenStateManager().captureAndSave(
                    map.getBlobKey(),
                    physicalArena.getUniversalRegion()
                );
                break;
        }
    }

    /**
     * The returned future completes when the template is in place, or exceptionally when no
     * template exists or the paste fails.
     */
    public CompletableFuture<Void> pasteTemplate(Map map, PhysicalArena target) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
            // The clipboard is fetched off the main thread with a 3-second timeout; a timeout or a
            // null clipboard fails the future.
            Utilities.getAsyncService().execute(() -> {
                try {
                    WEClipboard clipboard = plugin.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3, TimeUnit.SECONDS);

                    if (clipboard == null) {
                        future.completeExceptionally(new IllegalStateException("No schematic captured for this map"));
                        return;
                    }

                    // The paste itself runs on the scheduler for the target location, and the
                    // future completes only after it.
                    Duels.getScheduler().runSync(target.getInstance().getReference().toLocation(), () -> {
                        try {
                            WorldEdit.getApi().pasteClipboard(clipboard, target.getInstance().getReference().toLocation());
                            future.complete(null);
                        } catch (Exception ex) {
                            future.completeExceptionally(ex);
                        }
                    });
                } catch (Exception e) {
                    future.completeExceptionally(e);
                }
            });

            return future;
        }

        // Internal engine: a missing captured state fails the future at once; otherwise the
        // restore task's own future is returned.
        BlockDiffState diffState = plugin.getRegenStateManager().getStateOrNull(map.getBlobKey());
        if (diffState == null) {
            future.completeExceptionally(new IllegalStateException("No INTERNAL state captured for this map"));
            return future;
        }

        return new BlockDiffRestoreTask(target.getUniversalRegion(), diffState,
            Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
            Duels.getConfiguration().getRegenInternalMaxChunksPerCycle()).start();
    }

    public void createArena(Map map, Location location, boolean generateSchematic, Player admin, Runnable whenDone) throws Exception {
        // The WorldEdit check only applies when a template is to be copied; a reference-only arena
        // needs no plugin.
        if (generateSchematic && map.getRegenEngine() == RegenEngine.WORLDEDIT && !plugin.isWorldEditInstalled())
            throw new IllegalStateException("WorldEdit/FAWE plugin is required to create an instance");

        // Lite edition: no more generated arenas than the Lite cap per map.
        if (Duels.getEdition() == Edition.LITE && map.getArenas().size() >= LITE_MAX_ARENAS_PER_MAP)
            throw new IllegalStateException(Translations.t("plans.limit.arenas", "%limit%", LITE_MAX_ARENAS_PER_MAP)[0]);

        // The origin is snapped to block coordinates with level facing; (10.7, 64.2, -3.4) at yaw
        // 90 becomes (10, 64, -4) at yaw 0, since getBlock values floor.
        Location origin = location.clone();
        origin.setX(origin.getBlockX());
        origin.setY(origin.getBlockY());
        origin.setZ(origin.getBlockZ());
        origin.setYaw(0f);
        origin.setPitch(0f);

        // The new instance is only added to the map at the end of this method, after the chosen
        // branch has started its work.
        VirtualArena newInstance = new VirtualArena(ArenaLocation.from(origin));

        if (generateSchematic && map.getRegenEngine() == RegenEngine.WORLDEDIT) {
            // Blocks the calling thread for up to 3 seconds waiting for the stored schematic.
            WEClipboard clipboard = plugin.getBlobManager()
                .getClipboardOrNull(map.getBlobKey())
                .get(3, TimeUnit.SECONDS);
            PhysicalArena physicalArena = Iterables.getFirst(getMapPool(map).getAvailableInstances(), null);

            if (physicalArena == null)
                throw new IllegalStateException("There are no available instances to copy the arena. Try again later.");

            // With no stored schematic, one is captured from the first available instance and
            // saved before pasting.
            if (clipboard == null) {
                clipboard = plugin.getBlobManager().generateClipboardAndSave(
                    map.getBlobKey(),
                    physicalArena.getUniversalRegion(),
                    physicalArena.getInstance().getReference().toLocation()
                );
            }

            // A throwaway PhysicalArena gives the destination region; its current contents are
            // read as the "before" snapshot for undo.
            Region destinationRegion = new PhysicalArena(map, newInstance).getUniversalRegion();
            WEClipboard beforeSnapshot = destinationRegion == null
                ? null
                : WorldEdit.getApi().readClipboard(destinationRegion, origin);

            // The hold needs both an admin and a snapshot; it replaces any earlier hold of the
            // same admin.
            if (admin != null && beforeSnapshot != null)
                pendingArenaUndos.put(
                    admin.getUniqueId(),
                    new PendingArenaUndo(map, newInstance, origin,
                        new SchematicSnapshot(beforeSnapshot)));

            // The outline is redrawn every 4 ticks while the paste runs.
            Task previewTask = admin == null || destinationRegion == null
                ? null
                : ParticleUtil.showBoxOutline(admin, destinationRegion, Particle.VILLAGER_HAPPY, 4L);
            // The preview stays visible until the paste has finished and at least 2s have passed,
            // and is cancelled after 30s at the latest.
            AtomicBoolean minVisibleTimeElapsed = new AtomicBoolean(false);
            AtomicBoolean pasteFinished = new AtomicBoolean(false);
            // Cancels only once both flags are set, whichever of the two finishes last.
            Runnable maybeCancelPreview = () -> {
                if (previewTask != null && minVisibleTimeElapsed.get() && pasteFinished.get())
                    previewTask.cancel();
            };
            if (previewTask != null) {
                // minVisibleTime = 2s; failsafe global = 30s.
                Duels.getScheduler().runSync(admin, () -> { minVisibleTimeElapsed.set(true); maybeCancelPreview.run(); }, 40L);
                Duels.getScheduler().runSync(admin, previewTask::cancel, 600L);
            }

            // Sets the paste flag before trying to cancel, then hands control back to the caller.
            Runnable finishPaste = () -> {
                pasteFinished.set(true);
                maybeCancelPreview.run();
                whenDone.run();
            };
            WEClipboard finalClipboard = clipboard;

            // Without FastAsyncWorldEdit, the paste and the callback run on the calling thread
            // before this method returns.
            if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                WorldEdit.getApi().pasteClipboard(finalClipboard, origin);
                finishPaste.run();
            } else {
                // With FastAsyncWorldEdit, the paste and whenDone run on an async thread; if the
                // paste throws, the stack trace is printed on the main thread and whenDone is not
                // run.
                Utilities.getAsyncService().execute(() -> {
                    try {
                        WorldEdit.getApi().pasteClipboard(finalClipboard, origin);
                        finishPaste.run();
                    } catch (Exception ex) {
                        BukkitUtil.runSync(plugin, ex::printStackTrace);
                    }
                });
            }
        } else if (generateSchematic) {
            // INTERNAL engine: restore the captured block state into the new arena, capturing
            // the template first if none exists yet.
            BlockDiffState state = plugin.getRegenStateManager().getStateOrNull(map.getBlobKey());
            // A source instance is required even when a state already exists.
            PhysicalArena physicalArena = Iterables.getFirst(getMapPool(map).getAvailableInstances(), null);

            if (physicalArena == null)
                throw new IllegalStateException("There are no available instances to copy the arena. Try again later.");

            // Captures the template only when none is stored; otherwise an already-completed
            // future lets the chain go on at once.
            CompletableFuture<Void> captured = state == null
                ? plugin.getRegenStateManager().captureAndSave(map.getBlobKey(), physicalArena.getUniversalRegion())
                : CompletableFuture.completedFuture(null);

            // Validate the destination region before any paste.
            Region destinationRegion = new PhysicalArena(map, newInstance).getUniversalRegion();

            // A null region skips the paste but still runs whenDone, and the instance is still
            // added and saved below.
            if (destinationRegion == null) {
                Duels.getLogger().error("Failed to determine the destination region for a new arena instance on map \"" + map.getIdentifier() + "\" - skipping paste");
                whenDone.run();
            } else {
                // The undo snapshot is taken only after the template exists, and before the
                // restore writes into the destination. A failed template write is logged by the
                // state manager, and the paste still runs from the cached state.
                captured
                    .exceptionally(ex -> null)
                    .thenCompose(ignored -> admin == null
                        ? CompletableFuture.completedFuture((Void) null)
                        : BlockDiffCaptureService.captureAsync(destinationRegion)
                            .thenAccept(before -> pendingArenaUndos.put(admin.getUniqueId(),
                                new PendingArenaUndo(map, newInstance, origin,
                                    new BlockDiffSnapshot(before)))))
                    .thenRun(() -> {
                        // Re-read after the capture step so a template captured just above is
                        // used.
                        BlockDiffState template = plugin.getRegenStateManager().getStateOrNull(map.getBlobKey());
                        Task previewTask =
                            admin == null ? null
                                : ParticleUtil.showBoxOutline(admin, destinationRegion, Particle.VILLAGER_HAPPY, 4L);

                        // whenComplete cancels the preview, logs any failure and always runs
                        // whenDone.
                        new BlockDiffRestoreTask(destinationRegion, template,
                            Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                            Duels.getConfiguration().getRegenInternalMaxChunksPerCycle())
                            .start()
                            .whenComplete((output, ex) -> {
                                if (previewTask != null)
                                    previewTask.cancel();
                                if (ex != null)
                                    Duels.getLogger().error("Failed to paste a new arena instance for map \""
                                        + map.getIdentifier() + "\"", ex);
                                whenDone.run();
                            });
                    });
            }
        } else {
            // Reference-only creation: whenDone runs before the instance is added and saved below.
            whenDone.run();
        }

        // Runs once the chosen branch has started, so in every branch whenDone may already have
        // run before the instance is listed and saved.
        map.getArenas().add(newInstance);
        saveMap(map);
    }

    /**
     * Expiry is checked lazily: a hold made at time T and checked at T + 301000 ms is removed and
     * reported as absent.
     */
    public boolean hasPendingArenaUndo(UUID adminId) {
        PendingArenaUndo pending = pendingArenaUndos.get(adminId);

        if (pending == null)
            return false;

        if (System.currentTimeMillis() - pending.createdAt > UNDO_EXPIRATION_MILLIS) {
            pendingArenaUndos.remove(adminId);
            return false;
        }

        return true;
    }

    public void undoLastArenaCreation(Player admin, Runnable whenDone) throws Exception {
        // A missing or expired hold still runs whenDone, so callers always get their callback.
        if (!hasPendingArenaUndo(admin.getUniqueId())) {
            whenDone.run();
            return;
        }

        // The hold is taken out before any work, so one creation can be undone only once.
        PendingArenaUndo pending = pendingArenaUndos.remove(admin.getUniqueId());

        // End any match running on the arena before removing it.
        PhysicalArena physical = new PhysicalArena(pending.map, pending.instance);
        // A match found on the arena is deleted outright, not stopped.
        ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(physical);

        if (currentMatch != null)
            plugin.getMatchsManager().deleteMatch(currentMatch);

        // Remove the arena from the map and its pool, then save.
        pending.map.getArenas().remove(pending.instance);
        // The arena is dropped from the map list and pool and saved before the world is restored.
        getMapPool(pending.map).markForRemoval(physical);
        saveMap(pending.map);

        // Writes the captured "before" contents back over the arena's region and then runs
        // whenDone.
        pending.beforeSnapshot.restore(physical.getUniversalRegion(), pending.location, whenDone);
    }

    /**
     * Opens a grid undo batch for the admin; every arena recorded into it is undone together.
     */
    public void beginGridUndoBatch(UUID adminId) {
        // Opening a batch replaces any earlier batch of that admin, discarding its entries.
        pendingGridUndos.put(adminId, new ArrayList<GridUndoEntry>());
    }

    /** Records one grid arena's schematic "before" state into the admin's open grid batch. */
    public void recordGridArenaSchematicSnapshot(Map map, VirtualArena instance, WEClipboard beforeSnapshot, UUID adminId) {
        recordGridUndoEntry(map, instance, new SchematicSnapshot(beforeSnapshot), adminId);
    }

    /** INTERNAL sibling of {@link #recordGridArenaSchematicSnapshot}. */
    public void recordGridArenaBlockDiffSnapshot(Map map, VirtualArena instance, BlockDiffState beforeState, UUID adminId) {
        recordGridUndoEntry(map, instance, new BlockDiffSnapshot(beforeState), adminId);
    }

    /**
     * Without an open batch the entry is dropped silently.
     */
    private void recordGridUndoEntry(Map map, VirtualArena instance, ArenaSnapshot snapshot, UUID adminId) {
        List<GridUndoEntry> batch = pendingGridUndos.get(adminId);

        if (batch != null)
            batch.add(new GridUndoEntry(map, instance, snapshot));
    }

    public boolean hasPendingGridUndo(UUID adminId) {
        List<GridUndoEntry> pending = pendingGridUndos.get(adminId);

        if (pending == null || pending.isEmpty())
            return false;

        // The batch lapses five minutes after its first arena was recorded, even if later entries
        // are newer.
        if (System.currentTimeMillis() - pending.get(0).createdAt > UNDO_EXPIRATION_MILLIS) {
            pendingGridUndos.remove(adminId);
            return false;
        }

        return true;
    }

    public void undoLastGridGeneration(Player admin, Runnable whenDone) {
        if (!hasPendingGridUndo(admin.getUniqueId())) {
            whenDone.run();
            return;
        }

        // The batch is removed before undoing, so it cannot be started twice.
        List<GridUndoEntry> pending = pendingGridUndos.remove(admin.getUniqueId());
        undoNextGridEntry(admin, pending, 0, whenDone);
    }

    /**
     * Undoes a grid batch one arena at a time, 2 ticks apart. After the last restore the whole
     * map is unregistered and its file erased.
     */
    private void undoNextGridEntry(Player admin, List<GridUndoEntry> pending, int index, Runnable whenDone) {
        // Recursive: each step schedules the next index from its restore callback, so entries are
        // restored one after another, never in parallel.
        int total = pending.size();

        // The list is non-empty here, since hasPendingGridUndo rejects empty batches, so get(0) is
        // always valid.
        if (index >= total) {
            // Report 100% before finishing.
            GridProgressUtil.sendProgress(admin, total, total);
            // Every arena of the grid has been removed, so the whole map goes.
            unregisterMap(pending.get(0).map, true);
            whenDone.run();
            return;
        }

        // Report the progress so far.
        GridProgressUtil.sendProgress(admin, index, total);

        GridUndoEntry entry = pending.get(index);
        PhysicalArena physical = new PhysicalArena(entry.map, entry.instance);

        // A match on the arena is deleted before the arena is removed.
        ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(physical);

        if (currentMatch != null)
            plugin.getMatchsManager().deleteMatch(currentMatch);

        entry.map.getArenas().remove(entry.instance);
        getMapPool(entry.map).markForRemoval(physical);
        saveMap(entry.map);

        Region region = physical.getUniversalRegion();
        Location location = entry.instance.getReference().toLocation();
        // The next step runs 2 ticks after this entry's restore reports completion.
        entry.snapshot.restore(region, location, () -> Duels.getScheduler()
            .runSync(() -> undoNextGridEntry(admin, pending, index + 1, whenDone), 2L));
    }

    /**
     * Schematic snapshots paste at the location; block-diff snapshots restore over the region.
     */
    private interface ArenaSnapshot {
        void restore(Region region, Location location, Runnable whenDone);
    }

    private static class SchematicSnapshot implements ArenaSnapshot {
        private final WEClipboard clipboard;

        private SchematicSnapshot(WEClipboard clipboard) {
            this.clipboard = clipboard;
        }

        @Override
        public void restore(Region region, Location location, Runnable whenDone) {
            // A paste failure is logged and whenDone still runs, so a grid undo carries on to its
            // next entry.
            if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                try {
                    WorldEdit.getApi().pasteClipboard(clipboard, location);
                } catch (Exception e) {
                    Duels.getLogger().error("Failed to restore grid undo snapshot", e);
                }
                whenDone.run();
            } else {
                Utilities.getAsyncService().execute(() -> {
                    try {
                        WorldEdit.getApi().pasteClipboard(clipboard, location);
                    } catch (Exception e) {
                        Duels.getLogger().error("Failed to restore grid undo snapshot", e);
                    }
                    // With FastAsyncWorldEdit, the paste runs async and whenDone is brought back
                    // to the main thread.
                    Duels.getScheduler().runSync(whenDone);
                });
            }
        }
    }

    private static class BlockDiffSnapshot implements ArenaSnapshot {
        private final BlockDiffState state;

        private BlockDiffSnapshot(BlockDiffState state) {
            this.state = state;
        }

        @Override
        public void restore(Region region, Location location, Runnable whenDone) {
            // The location is not used; whenDone runs when the restore ends, whether or not it
            // failed.
            new BlockDiffRestoreTask(region, state,
                    Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                    Duels.getConfiguration().getRegenInternalMaxChunksPerCycle())
                .start()
                .whenComplete((output, ex) -> whenDone.run());
        }
    }

    private static class GridUndoEntry {
        private final Map map;
        private final VirtualArena instance;
        private final ArenaSnapshot snapshot;
        private final long createdAt;

        private GridUndoEntry(Map map, VirtualArena instance, ArenaSnapshot snapshot) {
            this.map = map;
            this.instance = instance;
            this.snapshot = snapshot;
            // Stamped when the entry is recorded; only the first entry's stamp is checked for
            // expiry.
            this.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * Deletes a generated arena instance (removing it from the map pool).
     *
     * @param destroySchematic whether to also erase the cloned schematic in-world (air fill) or just drop the reference
     * @param whenDone         callback executed once the deletion is complete
     */
    public void deleteArena(Map map, VirtualArena instance, boolean destroySchematic, Runnable whenDone) throws Exception {
        // Only the WorldEdit air fill needs the plugin; other engines clear with an internal
        // all-air restore.
        if (destroySchematic && map.getRegenEngine() == RegenEngine.WORLDEDIT && !plugin.isWorldEditInstalled())
            throw new IllegalStateException("WorldEdit/FAWE plugin is required to create an instance");

        // No world means there is nothing in-world to clean up.
        if (instance.getReference().getWorld() == null) {
            map.getArenas().remove(instance);
            saveMap(map);
            whenDone.run();
            return;
        }

        PhysicalArena physical = new PhysicalArena(map, instance);
        ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(physical);

        if (currentMatch != null)
            plugin.getMatchsManager().deleteMatch(currentMatch);

        // Remove the arena from the map and its pool, then save.
        map.getArenas().remove(instance);
        getMapPool(map).markForRemoval(physical);
        saveMap(map);

        // With destroySchematic false only the reference is dropped.
        if (!destroySchematic) {
            whenDone.run();
            return;
        }

        // Non-WorldEdit engines clear by restoring an all-air state over the region; a null region
        // just finishes.
        if (map.getRegenEngine() != RegenEngine.WORLDEDIT) {
            Region region = physical.getUniversalRegion();
            if (region == null) { whenDone.run(); return; }
            new BlockDiffRestoreTask(region, BlockDiffState.air(region),
                Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                Duels.getConfiguration().getRegenInternalMaxChunksPerCycle())
                .start().whenComplete((output, ex) -> whenDone.run());
            return;
        }

        try {
            // Without FastAsyncWorldEdit the fill runs on the calling thread; with it, the fill
            // and whenDone run async, and a failure prints the stack trace without calling
            // whenDone.
            if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                WorldEdit.getApi().fillRegion(physical.getUniversalRegion(), Material.AIR);
                whenDone.run();
            } else {
                Utilities.getAsyncService().execute(() -> {
                    try {
                        WorldEdit.getApi().fillRegion(physical.getUniversalRegion(), Material.AIR);
                        whenDone.run();
                    } catch (Exception ex) {
                        BukkitUtil.runSync(plugin, ex::printStackTrace);
                    }
                });
            }
        } catch (NoSuchElementException ignored) {
            throw new IllegalStateException("There are no available instances to delete the arena. Try again later.");
        }
    }

    public CompletableFuture<WEClipboard> getArenaBlob(Map map) {
        // The future may complete with null when no schematic is stored for the map.
        return plugin.getBlobManager().getClipboardOrNull(map.getBlobKey());
    }

}
