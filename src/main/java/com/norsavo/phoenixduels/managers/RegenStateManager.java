package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffIO;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffState;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * Owns the internal block-diff states.
 *
 * <p>States are captured from a region and stored as {@code .bdst} files under
 * {@code schematics/}. Deleted states are either removed or moved into
 * {@code schematics/deleted/}.
 */
@Getter
public class RegenStateManager {
    private static final String FOLDER = "schematics";
    private static final String EXTENSION = "bdst";

    private final PhoenixDuels plugin;
    /**
     * Keyed by the name as given, while file names replace spaces with underscores. "a b" and
     * "a_b" map to the same file.
     */
    private final Map<String, BlockDiffState> cache = new ConcurrentHashMap<>();

    public RegenStateManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        File folder = folder();
        if (!folder.exists()) return;
        File[] files = folder.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (!file.isFile()) continue;
            // Keys loaded from disk are file names, so a key containing spaces is cached under its
            // underscored form.
            if (!FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase(EXTENSION)) continue;
            String key = FileUtil.getNameWithoutExtension(file.getName());
            try {
                cache.put(key, BlockDiffIO.read(file));
            } catch (Exception ex) {
                Duels.getLogger().error("Failed to load INTERNAL state \"" + key + "\"", ex);
            }
        }
    }

    public void unload() {
        cache.clear();
    }

    public void reload() {
        unload();
        load();
    }

    public CompletableFuture<Void> captureAndSave(String key, Region region) throws Exception {
        return BlockDiffCaptureService.captureAsync(region).thenCompose(state -> {
            // The state is cached before the file is written. If the write fails, it is logged,
            // the returned future completes exceptionally and the state is lost on reload.
            cache.put(key, state);
            File file = new File(folder(), key.replace(" ", "_") + "." + EXTENSION);
            // The write runs on a separate task, and the returned future completes once that task
            // has finished.
            CompletableFuture<Void> written = new CompletableFuture<>();
            Utilities.getAsyncService().execute(() -> {
                try {
                    BlockDiffIO.write(file, state);
                    written.complete(null);
                } catch (Exception ex) {
                    Duels.getLogger().error("Failed to save INTERNAL state \"" + key + "\"", ex);
                    written.completeExceptionally(ex);
                }
            });
            return written;
        });
    }

    /**
     * Returns the cached state or lazily loads it from {@code schematics/<key>.bdst}.
     */
    public BlockDiffState getStateOrNull(String key) {
        BlockDiffState cached = cache.get(key);
        if (cached != null) return cached;
        File file = new File(folder(), key.replace(" ", "_") + "." + EXTENSION);
        // A missing file returns null without caching, so each lookup checks the disk again.
        if (!file.exists()) return null;
        try {
            BlockDiffState loaded = BlockDiffIO.read(file);
            cache.put(key, loaded);
            return loaded;
        } catch (Exception ex) {
            Duels.getLogger().error("Failed to load INTERNAL state \"" + key + "\"", ex);
            return null;
        }
    }

    /**
     * Drops the cached state and either deletes the file or moves it under {@code deleted/}.
     */
    public void deleteState(String key, boolean removeFile) {
        BlockDiffState removed = cache.remove(key);
        // A state loaded from its file is cached under the underscored name.
        BlockDiffState loaded = cache.remove(key.replace(" ", "_"));
        if (removed == null) removed = loaded;
        File folder = folder();
        File oldFile = new File(folder, key.replace(" ", "_") + "." + EXTENSION);
        // Returns only when there is neither a cached state nor a file, so a cached-only state is
        // dropped without touching the disk.
        if (removed == null && !oldFile.exists()) return;
        if (!folder.exists()) folder.mkdirs();

        if (removeFile) {
            oldFile.delete();
        } else {
            File newFile = new File(folder, "deleted/" + key.replace(" ", "_") + "." + EXTENSION);
            newFile.getParentFile().mkdirs();
            // renameTo's boolean result is ignored here. A rename that fails leaves the file where
            // it was.
            oldFile.renameTo(newFile);
        }
    }

    private File folder() {
        return new File(plugin.getDataFolder(), FOLDER);
    }
}
