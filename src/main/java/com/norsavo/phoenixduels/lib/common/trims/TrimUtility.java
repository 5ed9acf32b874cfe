package com.norsavo.phoenixduels.lib.common.trims;

import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Armor trim helpers.
 *
 * <p>Trim keys are read from the {@link org.bukkit.Registry Registry} rather than hard-coded
 * names, so only the keys the running server knows are offered.
 *
 * <p>Also owns each trim key's permission node
 * ({@code norsavo.trim.pattern.<key>} / {@code norsavo.trim.material.<key>}) plus the
 * presentation metadata (a pretty name and an icon) the selection GUI needs.
 */
public final class TrimUtility {
    /**
     * Trims are always reported as supported.
     */
    public static boolean isSupported() {
        return true;
    }

    // ----- keys (from the Registries)

    public static List<NamespacedKey> patternKeys() {
        List<NamespacedKey> out = new ArrayList<>();
        for (TrimPattern pattern : Registry.TRIM_PATTERN) {
            out.add(pattern.getKey());
        }
        return out;
    }

    public static List<NamespacedKey> materialKeys() {
        List<NamespacedKey> out = new ArrayList<>();
        for (TrimMaterial material : Registry.TRIM_MATERIAL) {
            out.add(material.getKey());
        }
        return out;
    }

    // ----- permissions

    /**
     * Prefix of the permission node that lets a player use a trim pattern
     * (e.g. {@code snout} → {@code norsavo.trim.pattern.snout}).
     */
    public static final String PERM_PATTERN_PREFIX = "norsavo.trim.pattern.";

    /**
     * Prefix of the permission node that lets a player use a trim material
     * (e.g. {@code gold} → {@code norsavo.trim.material.gold}).
     */
    public static final String PERM_MATERIAL_PREFIX = "norsavo.trim.material.";

    /**
     * The permission node for a trim {@link TrimPattern}, keyed off its registry
     * key (e.g. {@code norsavo.trim.pattern.snout}).
     */
    public static String patternPermission(NamespacedKey patternKey) {
        // Only the key part is used and the namespace is dropped, so two namespaces sharing a key
        // map to the same node.
        return PERM_PATTERN_PREFIX + patternKey.getKey();
    }

    /**
     * The permission node for a trim {@link TrimMaterial}, keyed off its registry
     * key (e.g. {@code norsavo.trim.material.gold}). */
    public static String materialPermission(NamespacedKey materialKey) {
        return PERM_MATERIAL_PREFIX + materialKey.getKey();
    }

    /**
     * True when {@code viewer} is null or holds the pattern's permission node.
     */
    public static boolean canUsePattern(Player viewer, NamespacedKey patternKey) {
        // A null viewer passes every permission check, so calls without a player see all patterns.
        return viewer == null || viewer.hasPermission(patternPermission(patternKey));
    }

    /**
     * True when {@code viewer} is null or holds the material's permission node. */
    public static boolean canUseMaterial(Player viewer, NamespacedKey materialKey) {
        // Same rule as patterns: a null viewer is allowed.
        return viewer == null || viewer.hasPermission(materialPermission(materialKey));
    }

    // ----- presentation (GUI only)

    /**
     * A human-readable display name for a trim key: underscores become spaces, each word
     * capitalised ({@code snake_bone} → {@code Snake Bone}). Used for both patterns and materials.
     */
    public static String prettyName(NamespacedKey key) {
        // Example: "snake_bone" becomes "snake bone", then "Snake Bone". Only the first letter of
        // each word changes; the other letters keep their case.
        String raw = key.getKey().replace('_', ' ');
        StringBuilder out = new StringBuilder(raw.length());
        boolean upper = true;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (Character.isWhitespace(c)) {
                upper = true;
                out.append(c);
            } else if (upper) {
                out.append(Character.toUpperCase(c));
                upper = false;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * A display {@link Material icon} for a trim material key (ingot-style, and a resin brick
     * for {@code resin} when available). Falls back to {@link Material#IRON_INGOT}.
     */
    public static Material materialIcon(NamespacedKey materialKey) {
        // Matching ignores case and uses only the key part. Unknown materials fall back to an iron
        // ingot.
        switch (materialKey.getKey().toLowerCase(Locale.ROOT)) {
            case "iron": return Material.IRON_INGOT;
            case "copper": return Material.COPPER_INGOT;
            case "gold": return Material.GOLD_INGOT;
            case "lapis": return Material.LAPIS_LAZULI;
            case "emerald": return Material.EMERALD;
            case "diamond": return Material.DIAMOND;
            case "netherite": return Material.NETHERITE_INGOT;
            case "redstone": return Material.REDSTONE;
            case "amethyst": return Material.AMETHYST_SHARD;
            case "quartz": return Material.QUARTZ;
            case "resin": {
                // RESIN_BRICK is looked up by name, so servers without it get a plain brick.
                Material brick = tryParse("RESIN_BRICK");
                return brick != null ? brick : Material.BRICK;
            }
            default: return Material.IRON_INGOT;
        }
    }

    /**
     * A display {@link Material icon} for a trim pattern key — the matching armour-trim smithing
     * template ({@code <KEY>_ARMOR_TRIM_SMITHING_TEMPLATE}). Falls back to {@link Material#PAPER}
     * when no such material exists.
     */
    public static Material patternIcon(NamespacedKey patternKey) {
        // Example: "snout" is looked up as "SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE".
        Material template = tryParse(patternKey.getKey().toUpperCase(Locale.ROOT)
                + "_ARMOR_TRIM_SMITHING_TEMPLATE");
        return template != null ? template : Material.PAPER;
    }

    /**
     * {@link Materials#of(String)} throws on an unknown name; translate to {@code null} so callers
     * can fall back gracefully.
     */
    private static Material tryParse(String name) {
        // Only IllegalArgumentException is turned into null; any other failure still propagates.
        try {
            return Materials.of(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private TrimUtility() {
    }
}
