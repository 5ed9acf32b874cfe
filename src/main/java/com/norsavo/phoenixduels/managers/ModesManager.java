/*
 * Keeps the plugin's duel modes in a sorted set of mode and configuration-worker pairs, loads them
 * from the "modes" folder of the data folder, and writes them back through the files worker's save
 * queue. load reads the mode files first and then categories.yml. When the folder is empty, the
 * modes registered by DefaultLoader are given a kit where they use a premade kit loadout, and are
 * then saved. Mode lookups match identifiers ignoring case, and the lite edition stops loading
 * after LITE_MAX_MODES files. Categories group mode identifiers when selection entries are built,
 * and uncategorised candidates are listed on their own.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.SortedCustomSet;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.limbo.DefaultLoader;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.CachedMode;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategoriesConfiguration;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Manages the creation and handling of {@link Mode}s.
 */
public class ModesManager {
    public static final String MATCH_ITEM_TAG = "duels-match-item";
    // Maximum number of modes loaded in the lite edition.
    public static final int LITE_MAX_MODES = 5;
    @Getter
    private final PhoenixDuels plugin;
    @Getter
    private final SortedCustomSet<CachedMode> modesSet = new SortedCustomSet<>(Comparator.comparingInt((CachedMode cached) -> cached.getMode().getSortOrder())
            .thenComparing(System::identityHashCode), (mode, order) -> mode.getMode().setSortOrder(order));
    /**
     * This field and the worker below stay null until load has run, so the category methods depend
     * on load having been called first.
     */
    private ModeCategoriesConfiguration categoriesConfiguration;
    private ConfigurationWorker categoriesConfigurationWorker;

    public ModesManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() throws Exception {
        // Modes are loaded before categories.
        loadModesFromFolder();
        loadModeCategories();
    }

    private void loadModeCategories() throws Exception {
        categoriesConfiguration = new ModeCategoriesConfiguration();
        categoriesConfigurationWorker = new ConfigurationWorker(plugin, categoriesConfiguration, "modes/categories.yml");
        categoriesConfigurationWorker.load();
    }

    private void loadModesFromFolder() throws Exception {
        // Holds the set's lock for the whole rebuild, the same lock that getCachedModeOrNull
        // takes.
        synchronized (modesSet) {
            modesSet.clear();
            File modesFolder = new File(plugin.getDataFolder(), "modes");
            if (!modesFolder.exists()) modesFolder.mkdirs();
            // Any entry in the folder counts, including categories.yml or a subfolder, so only a
            // truly empty folder triggers the defaults.
            boolean empty = modesFolder.listFiles().length == 0;

            if (empty) {
                // On this path the method returns before normalize is called, and no file is read
                // back.
                DefaultLoader.loadDefaultModes(this);
                for (Mode mode : getRegisteredModes()) {
                    materializeDefaultKit(mode);
                    saveMode(mode);
                }
                return;
            }

            int loadedCount = 0;
            for (File file : modesFolder.listFiles()) {
                // Accepts only plain files whose extension is yml, ignoring case, and skips the
                // categories file.
                if (file.isFile() && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")
                    && !file.getName().equalsIgnoreCase("categories.yml")) {
                    String fileName = FileUtil.getNameWithoutExtension(file.getName());
                    // The counter is only incremented in the lite edition. There, the sixth and
                    // every later yml file is skipped with a warning. File.listFiles gives no
                    // ordering guarantee, so which five files load depends on the listing order.
                    if (Duels.getEdition() == Edition.LITE && ++loadedCount > LITE_MAX_MODES) {
                        plugin.getLogger().warn("Mode \"" + fileName + "\" was not loaded. Maximum amount (" + LITE_MAX_MODES + ") allowed exceeded for the free version.");
                        continue;
                    }
                    Mode mode = new Mode(this);
                    mode.markRegistered();
                    CachedMode cachedInstance = createCache(mode, fileName);
                    // The duplicate check below reads the identifier only after the worker has
                    // validated the file.
                    cachedInstance.getConfigurationWorker().validate();

                    // When two files share an identifier, ignoring case, the first one listed is
                    // kept and each later one is skipped with a warning.
                    if (getModeOrNull(mode.getIdentifier()) != null) {
                        plugin.getLogger().warn("Mode \"" + mode.getIdentifier() + "\" already registered. Do you have duplicated files?");
                    } else {
                        modesSet.add(cachedInstance);
                    }
                }
            }
            // Runs once, after every file has been added.
            modesSet.normalize();
        }
    }

    public void unload() {
        // Clears only the modes; the categories configuration is left in place.
        modesSet.clear();
    }

    public void reload() throws Exception {
        unload();
        loadModesFromFolder();
    }

    public void saveMode(Mode mode) throws Exception {
        CachedMode cache = getCachedModeOrNull(mode.getIdentifier());
        Validate.isTrue(cache != null, "Arena Mode is not present in the system");
        // Only queues the save; the file is written when the files worker processes its queue. The
        // mode must already be in the set.
        plugin.getFilesWorker().queueSave(cache.getConfigurationWorker());
    }

    public void registerMode(Mode mode, boolean createFile) throws Exception {
        // A mode whose identifier is already present, ignoring case, is silently left as it is.
        if (getCachedModeOrNull(mode.getIdentifier()) != null) return;

        // Spaces and dashes become underscores, so "Sky Wars-1" is stored as "Sky_Wars_1.yml".
        String fileName = mode.getIdentifier()
            .replace(" ", "_")
            .replace("-", "_");
        // Two identifiers can map to the same file name, for example "sky-wars" and "sky wars".
        // The second one then throws before it is added.
        for (CachedMode other : modesSet)
            if (other.getConfigurationWorker().getConfigurationFile().getName().equalsIgnoreCase(fileName + ".yml"))
                throw new IllegalStateException("Mode file \"" + fileName + ".yml\" is already used by another mode");
        modesSet.add(createCache(mode, fileName));

        // Saving works before markRegistered because saveMode only requires the mode to be in the
        // set.
        if (createFile) saveMode(mode);
        mode.markRegistered();
    }

    /**
     * For modes using a {@link PremadeKitLoadout} without a kit id, creates a kit named after the mode
     * (if none exists yet), seeds it with the mode's icon, name and seed items, and links it to the loadout.
     */
    private void materializeDefaultKit(Mode mode) throws Exception {
        if (!mode.isPremadeKitLoadout()) return;

        PremadeKitLoadout loadout = (PremadeKitLoadout) mode.getLoadout();

        // A kit id that is blank or only whitespace counts as missing.
        if (loadout.getKitId() != null && !loadout.getKitId().trim().isEmpty()) return;

        KitsManager kitsManager = plugin.getKitsManager();
        String kitId = mode.getIdentifier();

        // An existing kit with this id is reused unchanged, and the loadout is still linked to it
        // below.
        if (kitsManager.getKitOrNull(kitId) == null) {
            Kit kit = Kit.buildDefault(kitsManager, kitId);
            // The mode's icon is cloned so that the kit and the mode do not share one item
            // instance.
            if (mode.getDisplayIcon() != null) kit.setDisplayIcon(mode.getDisplayIcon().clone());
            kit.setDisplayName(mode.getDisplayName());

            if (loadout.hasSeedItems()) kit.setItems(loadout.consumeSeedItems());

            kitsManager.registerKit(kit, true);
        }

        // The loadout is linked to the kit id whether the kit was just created or already existed.
        loadout.setKitId(kitId);
    }

    public void unregisterMode(Mode mode, boolean eraseFile) {
        CachedMode cache = getCachedModeOrNull(mode.getIdentifier());
        if (cache == null) return;

        modesSet.remove(cache);
        // The file is deleted only when requested; otherwise it stays on disk after the mode is
        // removed.
        if (eraseFile) cache.getConfigurationWorker().getConfigurationFile().delete();
    }

    public Mode getModeOrNull(String identifier) {
        // For a null identifier, returns null without scanning the set.
        if (identifier == null) return null;
        CachedMode cached = getCachedModeOrNull(identifier);
        return cached == null ? null : cached.getMode();
    }

    private CachedMode getCachedModeOrNull(String identifier) {
        synchronized (modesSet) {
            // A linear scan that returns the first mode whose identifier matches, ignoring case.
            return modesSet.stream()
                .filter(c -> c.getMode().getIdentifier().equalsIgnoreCase(identifier))
                .findFirst()
                .orElse(null);
        }
    }

    private CachedMode createCache(Mode mode, String fileName) throws ErrorException {
        // Binds the mode to modes/<fileName>.yml, with "mode.yml" as the worker's other source
        // name.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(plugin, mode, "mode.yml", "modes/" + fileName + ".yml");
        return new CachedMode(configurationWorker, mode);
    }

    public Set<String> getModesIdentifier() {
        return modesSet.stream().map(c -> c.getMode().getIdentifier()).collect(Collectors.toSet());
    }

    public List<Mode> getModes() {
        // Lists only enabled modes, in sort order; getRegisteredModes also includes disabled ones.
        return modesSet.stream().map(m -> m.mode).filter(Mode::isEnabled).collect(Collectors.toList());
    }

    public List<Mode> getRegisteredModes() {
        return modesSet.stream().map(m -> m.mode).collect(Collectors.toList());
    }

    public int countModes() {
        return modesSet.size();
    }

    /**
     * @return whether the loaded edition prevents creating another mode right now.
     */
    public boolean isAtLiteModeLimit() {
        // Disabled modes count too, so with five modes loaded the lite edition blocks another one.
        return Duels.getEdition() == Edition.LITE && countModes() >= LITE_MAX_MODES;
    }

    public List<ModeCategory> getModeCategories() {
        // Returns the configuration's own list, which register and unregister change directly.
        return categoriesConfiguration.getCategories();
    }

    public void saveModeCategories() throws Exception {
        plugin.getFilesWorker().queueSave(categoriesConfigurationWorker);
    }

    public void registerModeCategory(ModeCategory category) throws Exception {
        // The category is not checked for duplicates before it is added; the change is persisted
        // by queueing a save.
        getModeCategories().add(category);
        category.setRegistered(true);
        saveModeCategories();
    }

    public void unregisterModeCategory(ModeCategory category) throws Exception {
        getModeCategories().remove(category);
        category.setRegistered(false);
        saveModeCategories();
    }

    /**
     * @return the first category that contains the given mode identifier, or null if none.
     */
    public ModeCategory getCategoryContaining(String modeIdentifier) {
        // Uses the identifier collection's contains, not the case-insensitive comparison used for
        // mode lookups.
        return getModeCategories().stream()
                .filter(category -> category.getModeIdentifiers().contains(modeIdentifier))
                .findFirst()
                .orElse(null);
    }

    /**
     * Builds selection entries from candidate modes, grouping them by category.
     * Modes not in any category are added as standalone entries.
     *
     * @param candidateModes the modes that are eligible for the current context (e.g., for a queue or team size).
     * @param hideEmptyCategories whether categories with no candidate members are skipped.
     */
    public List<ModeSelectionEntry> buildSelectionEntries(List<Mode> candidateModes, boolean hideEmptyCategories) {
        Set<String> candidateIds = candidateModes.stream().map(Mode::getIdentifier).collect(Collectors.toSet());
        // Gathers the identifiers of every category, including hidden ones. A candidate whose
        // category is hidden therefore appears in no entry at all.
        Set<String> groupedIds = new HashSet<>();
        List<ModeSelectionEntry> entries = new ArrayList<>();
        for (ModeCategory category : getModeCategories()) {
            groupedIds.addAll(category.getModeIdentifiers());
            boolean hasPlayableMember = category.getModeIdentifiers().stream().anyMatch(candidateIds::contains);
            if (hideEmptyCategories && !hasPlayableMember) continue;
            // Example: categories A{x,y} and B{z}, candidates [x,w], hide on. A is added because x
            // is playable, B is skipped, and w follows as a standalone entry. Categories come
            // first, then standalone modes in candidate order.
            entries.add(ModeSelectionEntry.of(category));
        }
        for (Mode mode : candidateModes) {
            if (!groupedIds.contains(mode.getIdentifier())) entries.add(ModeSelectionEntry.of(mode));
        }
        return entries;
    }

    /**
     * Resolves the candidate modes that belong to a grouping category.
     */
    public List<Mode> getPlayableCategoryMembers(ModeCategory category, List<Mode> candidateModes) {
        // Keeps the order of the candidate list.
        return candidateModes.stream()
                .filter(mode -> category.getModeIdentifiers().contains(mode.getIdentifier()))
                .collect(Collectors.toList());
    }
}
