/*
 * Keeps WorldEdit schematic clipboards that are stored as .schem files in the plugin's "blobs"
 * data folder, each wrapped in a lazy object that reads its file only when the clipboard is first
 * requested. load and reload fill the shared map from the folder. getClipboardOrNull serves a
 * cached entry or builds one from the matching file, generateClipboardAndSave captures a region
 * into a new file, and deleteBlob drops entries and deletes or archives the file. Spaces in an
 * identifier become underscores in the file name, so one file can sit under two keys. The
 * memory-for-performance setting decides whether clipboards are read early and kept, or disposed
 * after each use.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.AsyncLazyObject;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class BlobManager {
    private final PhoenixDuels plugin;
    /**
     * Keys are file base names when filled from the folder, but the caller's raw id when filled by
     * getClipboardOrNull or generateClipboardAndSave; the concurrent map lets different threads
     * share it without extra locking.
     */
    private Map<String, AsyncLazyObject<WEClipboard>> objects = new ConcurrentHashMap<>();

    public BlobManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        if (!plugin.isWorldEditInstalled()) return;
        this.loadSchematicsFromFolder();
    }

    private void loadSchematicsFromFolder() {
        if (!plugin.isWorldEditInstalled()) return;
        File folder = new File(plugin.getDataFolder(), "blobs");
        if (!folder.exists()) return;

        for (File file : folder.listFiles()) {
            if (!file.isFile()) continue;
            String extension = FileUtil.getExtensionWithoutName(file.getName());
            // Only the extension is checked, ignoring case, so "arena.SCHEM" is stored under key
            // "arena" and all other files are skipped.
            if (!extension.equalsIgnoreCase("schem")) continue;

            String fileName = FileUtil.getNameWithoutExtension(file.getName());
            objects.put(fileName, createLazyObject(file));
        }

        // In memory mode each clipboard is read now rather than on first use; a file that fails to
        // read is logged and the others still load.
        if (plugin.getConfiguration().isUseMemoryForPerformance())
            for (AsyncLazyObject<WEClipboard> clipboard : objects.values()) try {
                clipboard.get();
            } catch (Exception e) {
                Duels.getLogger().error("An error occurred while executing", e);
            }
    }

    public void unload() {
        objects.clear();
    }

    public void reload() throws Exception {
        unload();
        loadSchematicsFromFolder();
    }

    public void deleteBlob(String id, boolean removeFile) {
        // A blob loaded from its file is keyed by the underscored name, so both keys are removed.
        AsyncLazyObject<WEClipboard> result = objects.remove(id);
        // For "Sky Arena" this removes both "Sky Arena", as cached by getClipboardOrNull, and
        // "Sky_Arena", as loaded from the folder; the file is touched only if one of them was
        // cached.
        AsyncLazyObject<WEClipboard> loaded = objects.remove(id.replace(" ", "_"));
        if (result == null) result = loaded;
        if (result != null) {
            File folder = new File(plugin.getDataFolder(), "blobs");
            if (!folder.exists()) folder.mkdirs();

            File oldFile = new File(folder, id.replace(" ", "_") + ".schem");
            if (removeFile) oldFile.delete();
            else {
                // Keep the schematic in a "deleted" subfolder instead of erasing it
                File newFile = new File(folder, "deleted/" + id.replace(" ", "_") + ".schem");
                newFile.getParentFile().mkdirs();
                oldFile.renameTo(newFile);
            }
            objects.remove(id);
        }
    }

    public CompletableFuture<WEClipboard> getClipboardOrNull(String id) {
        Validate.isTrue(plugin.isWorldEditInstalled(), "WorldEdit not installed or available");

        // Lookup uses the id exactly as given, and a miss is cached under that same id, so a later
        // call with "Sky Arena" skips the disk check.
        AsyncLazyObject<WEClipboard> cached = objects.get(id);

        if (cached == null) {
            File folder = new File(plugin.getDataFolder(), "blobs");
            if (!folder.exists()) folder.mkdirs();

            File file = new File(folder, id.replace(" ", "_") + ".schem");
            // A missing file gives a future already completed with null instead of an exception,
            // so callers must check the result.
            if (!file.exists()) return CompletableFuture.completedFuture(null);

            cached = createLazyObject(file);
            objects.put(id, cached);
        }

        try {
            CompletableFuture<WEClipboard> clipboard = cached.get();
            // get runs before dispose so the caller still receives the future; only in memory mode
            // does the lazy object stay loaded.
            if (!plugin.getConfiguration().isUseMemoryForPerformance())
                cached.dispose();
            return clipboard;
        } catch (Exception e) {
            plugin.getLogger().error("Error preparing clipboard", e);
        }
        return CompletableFuture.completedFuture(null);
    }

    public WEClipboard generateClipboardAndSave(String id, Region region, Location origin) throws Exception {
        Validate.isTrue(plugin.isWorldEditInstalled(), "WorldEdit not installed or available");

        File folder = new File(plugin.getDataFolder(), "blobs");
        if (!folder.exists()) folder.mkdirs();

        File file = new File(folder, id.replace(" ", "_") + ".schem");
        if (!file.getParentFile().exists()) file.mkdirs();

        WEClipboard clipboard = WorldEdit.getApi().readClipboard(region, origin);
        WorldEdit.getApi().writeClipboard(file, clipboard);

        AsyncLazyObject<WEClipboard> lazy = createLazyObject(file);
        if (plugin.getConfiguration().isUseMemoryForPerformance())
            lazy.setInstance(clipboard);
        objects.put(id, lazy);
        return clipboard;
    }

    private AsyncLazyObject<WEClipboard> createLazyObject(File file) {
        return new AsyncLazyObject<WEClipboard>() {
            @Override
            public CompletableFuture<WEClipboard> initialize() throws Exception {
                Callable<WEClipboard> readClipboard = () -> WorldEdit.getApi().readClipboard(file);
                // Reads run on the shared async executor when WorldEdit allows it; checked
                // exceptions are wrapped so the future completes exceptionally.
                if (WorldEdit.isAsyncAllowed())
                    return CompletableFuture.supplyAsync(() -> {
                        try {
                            return readClipboard.call();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }, Utilities.getAsyncService());
                // Otherwise the file is read on the calling thread and any failure is thrown from
                // initialize.
                return CompletableFuture.completedFuture(readClipboard.call());
            }
        };
    }
}
