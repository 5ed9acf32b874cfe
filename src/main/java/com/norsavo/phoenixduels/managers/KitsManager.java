/*
 * Loads kit definitions from YAML files in the plugin's "kits" data folder into an in-memory list
 * of cached kits, each pairing a Kit with the ConfigurationWorker that reads and writes its file.
 * Loading, registering and unregistering all change this one list. Identifier lookups against it
 * ignore case, and after a load it is sorted by each kit's sort order. In the Lite edition the
 * number of kits is capped at LITE_MAX_KITS, both when files are loaded and when a new kit is
 * registered. Saving is handed to the plugin's files worker queue instead of writing at once.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.kits.CachedKit;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

public class KitsManager {
    /**
     * Kit cap that applies only when the edition is LITE.
     */
    public static final int LITE_MAX_KITS = 5;

    @Getter
    private final PhoenixDuels plugin;
    @Getter
    private final List<CachedKit> kitsSet = new ArrayList<>();

    public KitsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() throws Exception {
        loadKitsFromFolder();
    }

    private void loadKitsFromFolder() throws Exception {
        synchronized (kitsSet) {
            // Clearing and refilling happen under the list's lock, so synchronized lookups wait
            // until the load finishes.
            kitsSet.clear();
            File kitsFolder = new File(plugin.getDataFolder(), "kits");
            // A missing folder is created and the load ends with no kits.
            if (!kitsFolder.exists())
                kitsFolder.mkdirs();
            else {
                File[] files = kitsFolder.listFiles();
                if (files == null) return;

                int loadedCount = 0;
                for (File file : files) {
                    if (!file.isFile()) continue;

                    String extension = FileUtil.getExtensionWithoutName(file.getName());
                    if (!extension.equalsIgnoreCase("yml")) continue;

                    String fileName = FileUtil.getNameWithoutExtension(file.getName());
                    // In Lite the counter grows for every .yml file before the duplicate check, so
                    // with seven files the sixth and seventh are skipped even if an earlier one
                    // was a duplicate.
                    if (Duels.getEdition() == Edition.LITE && ++loadedCount > LITE_MAX_KITS) {
                        plugin.getLogger().warn("Kit \"" + fileName + "\" was not loaded. Maximum amount (" + LITE_MAX_KITS + ") allowed exceeded for the free version.");
                        continue;
                    }

                    Kit kit = new Kit(this);
                    kit.markRegistered();
                    CachedKit cachedInstance = createCache(kit, fileName);
                    // An exception from validate leaves the method and stops the loop, so later
                    // files are not read.
                    cachedInstance.getConfigurationWorker().validate();

                    // Duplicates are found by identifier ignoring case; the file listed first is
                    // kept, and File.listFiles gives no guaranteed order.
                    if (getKitOrNull(kit.getIdentifier()) != null) {
                        plugin.getLogger().warn("Kit \"" + kit.getIdentifier() + "\" already registered. Do you have duplicated files?");
                        continue;
                    }

                    kitsSet.add(cachedInstance);
                }
                // Sorts, then renumbers the kits 1..n; a second sort follows.
                normalizeKitsOrder();
                reorderKits();
            }
        }
    }

    public void unload() {
        kitsSet.clear();
    }

    public void reload() throws Exception {
        unload();
        loadKitsFromFolder();
    }

    public void saveKit(Kit kit) throws Exception {
        CachedKit cache = getCachedKitOrNull(kit.getIdentifier());
        Validate.isTrue(cache != null, "Kit is not present in the system");

        plugin.getFilesWorker().queueSave(cache.getConfigurationWorker());
    }

    public void registerKit(Kit kit, boolean createFile) throws Exception {
        // An identifier that is already registered returns quietly without an error.
        if (getCachedKitOrNull(kit.getIdentifier()) != null)
            return;

        if (Duels.getEdition() == Edition.LITE && countKits() >= LITE_MAX_KITS) {
            throw new IllegalStateException(Translations.t("plans.limit.kits", "%limit%", LITE_MAX_KITS)[0]);
        }

        // "Sky-Wars 1" becomes "Sky_Wars_1", so "Sky Wars" and "Sky-Wars" both want Sky_Wars.yml
        // and the second one is rejected below.
        String fileName = kit.getIdentifier().replace(" ", "_").replace("-", "_");
        for (CachedKit other : kitsSet)
            if (other.getConfigurationWorker().getConfigurationFile().getName().equalsIgnoreCase(fileName + ".yml"))
                throw new IllegalStateException("Kit file \"" + fileName + ".yml\" is already used by another kit");
        // The kit is added before saving because saveKit requires it to be in the list.
        kitsSet.add(createCache(kit, fileName));
        if (createFile)
            saveKit(kit);
        kit.markRegistered();
    }

    public void unregisterKit(Kit kit, boolean eraseFile) {
        CachedKit cache = getCachedKitOrNull(kit.getIdentifier());
        if (cache == null)
            return;

        kitsSet.remove(cache);
        // Without eraseFile the YAML file stays, so the kit comes back on the next reload.
        if (eraseFile) {
            cache.getConfigurationWorker().getConfigurationFile().delete();
        }
    }

    public Kit getKitOrNull(String identifier) {
        if (identifier == null)
            return null;

        CachedKit cached = getCachedKitOrNull(identifier);

        return cached == null ? null : cached.getKit();
    }

    private CachedKit getCachedKitOrNull(String identifier) {
        synchronized (kitsSet) {
            return kitsSet.stream()
                    .filter(c -> c.getKit().getIdentifier().equalsIgnoreCase(identifier))
                    .findFirst()
                    .orElse(null);
        }
    }

    private CachedKit createCache(Kit kit, String fileName) throws ErrorException {
        // "kit.yml" is passed along with the kit's own path relative to the data folder.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(plugin, kit, "kit.yml", "kits/" + fileName + ".yml");
        return new CachedKit(configurationWorker, kit);
    }
    public Set<String> getKitIdentifiers() {
        return kitsSet.stream()
                .map(c -> c.getKit().getIdentifier())
                .collect(Collectors.toSet());
    }


    /**
     * Gets a list of all loaded kits.
     * @return The kits.
     */
    public List<Kit> getKits() {
        // Returns kits in the list's current order.
        return kitsSet.stream().map(c -> c.kit).collect(Collectors.toList());
    }

    public int countKits() {
        return kitsSet.size();
    }

    /**
     * Normalizes the order of kits.
     */
    public void normalizeKitsOrder() {
        synchronized (kitsSet) {
            reorderKits();
            int order = 1;
            for (CachedKit cachedKit : kitsSet) {
                // Sort orders 3, 7, 7 become 1, 2, 3, with the tie kept in the order from the
                // sort.
                cachedKit.getKit().setSortOrder(order++);
            }
        }
    }


    /**
     * Reorders the kits set using the getSortOrder() function.
     */
    public void reorderKits() {
        synchronized (kitsSet) {
            // Equal sort orders are ordered by identity hash code, which is arbitrary but
            // consistent within one run.
            kitsSet.sort(Comparator.comparingInt((CachedKit c) -> c.getKit().getSortOrder())
                    .thenComparing(System::identityHashCode));
        }
    }
}
