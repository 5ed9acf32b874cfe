package com.norsavo.phoenixduels.patches;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.sdk.core.patcher.PluginPatcher;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class DuelsPatches extends PluginPatcher<PhoenixDuels> {

    public DuelsPatches(PhoenixDuels plugin) {
        super(plugin);
    }

    @Override
    public void onLoad() {
        // An empty patch still takes its key, so it is recorded as applied without touching any
        // file.
        addPatch("2025.21.11-18:48", () -> {});
        addPatch("2026.04.10-10:26", () -> {
            File menusFolder = new File(plugin.getDataFolder(), "menus");
            // Servers without this menu file have nothing to strip, so the patch quietly does
            // nothing.
            if (!menusFolder.exists()) return;
            File layoutFile = new File(menusFolder, "player_kit_layout.yml");
            if (!layoutFile.exists()) return;

            YamlConfiguration config = YamlConfiguration.loadConfiguration(layoutFile);
            // Setting a path to null removes the key from the YAML, so the saved file no longer
            // contains it.
            config.set("reset-layout-item", null);
            config.save(layoutFile);
        });

        // Migrate the embedded `loadout.items` of premade kit modes into standalone kits
        // (`kits/<identifier>.yml`) and point `loadout.kit-id` at them. Idempotent:
        // modes that already have a kit-id are left alone, and an existing kit file is
        // never overwritten.
        addPatch("2026.04.22-17:02", () -> {
            File modesFolder = new File(plugin.getDataFolder(), "modes");
            File kitsFolder = new File(plugin.getDataFolder(), "kits");
            if (!modesFolder.exists()) return;
            // listFiles returns null when the path is not a directory or cannot be read, which the
            // next line guards against.
            File[] modeFiles = modesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (modeFiles == null) return;

            // Created before the loop so every kit save below has a parent folder; an already
            // existing folder is fine.
            kitsFolder.mkdirs();
            for (File modeFile : modeFiles) {
                YamlConfiguration modeConfig = YamlConfiguration.loadConfiguration(modeFile);
                String identifier = modeConfig.getString("identifier");
                // A mode with no identifier cannot name its kit file, so it is left unchanged.
                if (identifier == null) continue;
                // Only act on "PREMADE_KIT" loadouts, and only once (no kit-id yet).
                String loadoutType = modeConfig.getString("loadout.type");
                if (!"PREMADE_KIT".equals(loadoutType)) continue;
                if (modeConfig.getString("loadout.kit-id") != null) continue;

                File kitFile = new File(kitsFolder, identifier + ".yml");
                // An existing kit with this name wins; the mode is then left without a kit-id and
                // will be looked at again on any later run of this patch.
                if (kitFile.exists()) continue;

                // Build the standalone kit file from the mode's display + loadout.
                YamlConfiguration kitConfig = new YamlConfiguration();
                kitConfig.set("identifier", identifier);
                // Falls back to "&aKit" when the mode has no display-name.
                kitConfig.set("display-name", modeConfig.getString("display-name", "&aKit"));
                copyValue(modeConfig, "display", kitConfig, "display");
                // `items` may be a section or a plain value; copy verbatim.
                copyValue(modeConfig, "loadout.items", kitConfig, "items");
                kitConfig.set("allowed-custom-kit-layouts", modeConfig.getBoolean("allowed-custom-kit-layouts", true));
                kitConfig.set("permission.required", false);
                kitConfig.set("permission.permission", "phoenixduels.kit." + identifier);
                // The kit is saved before the mode is pointed at it, so a failed save never leaves
                // a mode referring to a missing kit.
                kitConfig.save(kitFile);

                // Point the mode's kit at the freshly-created standalone kit.
                modeConfig.set("loadout.kit-id", identifier);
                // Saving the kit-id is what makes the check above skip this mode on a later run.
                modeConfig.save(modeFile);
            }
        });

        // Rename the legacy player-kits menu files to `_legacy.yml`, unless a renamed
        // copy already exists.
        addPatch("2026.04.24-12:00", () -> {
            // Nested folder path: menus/playerkits under the plugin's data folder.
            File menusFolder = new File(plugin.getDataFolder(), "menus" + File.separator + "playerkits");
            if (!menusFolder.exists()) return;
            String[] legacyNames = {"kit_categories.yml", "kit_armor_filter.yml", "edit_kit_item.yml", "edit_kit_item_amount.yml"};
            for (String name : legacyNames) {
                File f = new File(menusFolder, name);
                if (!f.exists()) continue;
                // For example, "kit_categories.yml" becomes "kit_categories_legacy.yml".
                File renamed = new File(menusFolder, name.replace(".yml", "_legacy.yml"));
                // An existing legacy copy is never overwritten; the original file then stays where
                // it is.
                if (renamed.exists()) continue;
                // renameTo reports failure through its return value instead of throwing, so it is
                // logged and the remaining files are still tried.
                if (!f.renameTo(renamed)) {
                    Bukkit.getLogger().warning("[PhoenixDuels] Failed to rename legacy player-kits menu: " + f.getName());
                }
            }
        });

        // Migrate any leftover "regen-engine: SCHEMATIC" maps to WORLDEDIT. Idempotent.
        addPatch("2026.07.21-14:30", () -> {
            File mapsFolder = new File(plugin.getDataFolder(), "maps");
            if (!mapsFolder.exists()) return;
            File[] mapFiles = mapsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (mapFiles == null) return;
            for (File mapFile : mapFiles) {
                YamlConfiguration mapConfig = YamlConfiguration.loadConfiguration(mapFile);
                // Only files whose engine is exactly "SCHEMATIC" are rewritten and saved; all
                // others stay untouched.
                if ("SCHEMATIC".equals(mapConfig.getString("regen-engine"))) {
                    mapConfig.set("regen-engine", "WORLDEDIT");
                    mapConfig.save(mapFile);
                }
            }
        });
    }

    /**
     * Copies a value (a section or a scalar) from `srcPath` in `src` to `destPath` in `dest`.
     * A no-op if `srcPath` doesn't exist.
     */
    private static void copyValue(YamlConfiguration src, String srcPath, YamlConfiguration dest, String destPath) {
        // Sections are rebuilt key by key rather than set directly, so the destination gets its
        // own section tree.
        if (src.isConfigurationSection(srcPath)) {
            copySection(src.getConfigurationSection(srcPath), dest.createSection(destPath));
        } else if (src.contains(srcPath)) {
            dest.set(destPath, src.get(srcPath));
        }
    }

    /** Recursively copies the keys of one configuration section into another. */
    private static void copySection(ConfigurationSection src, ConfigurationSection dest) {
        for (String key : src.getKeys(false)) {
            if (src.isConfigurationSection(key)) {
                copySection(src.getConfigurationSection(key), dest.createSection(key));
            } else {
                // Lists and scalars are set as the same object, without a deep copy.
                dest.set(key, src.get(key));
            }
        }
    }

}
