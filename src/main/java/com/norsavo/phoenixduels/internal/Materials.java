package com.norsavo.phoenixduels.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Materials {

    private static List<Material> AVAILABLE_MATERIALS;

    /**
     * A static block used to initialize the available materials.
     * This block processes all materials listed
     * in the `Material` enum, excluding those that are legacy, invalid,
     * or contain prohibited keywords. It ensures only non-duplicate and
     * valid materials are added to the `AVAILABLE_MATERIALS` list.
     *
     * The `prohibitedKeywords` list is used to exclude materials whose
     * names contain specific terms, such as "AIR" or "CAKE".
     */
    static {
        // Matching is by substring, so "AIR" also drops names such as STAIRS or CHAIR, and "ROD"
        // drops any name containing ROD.
        List<String> prohibitedKeywords = Arrays.asList(
                // General
                "AIR", "CAKE", "SIGN", "FAN", "BUTTON", "DRIPSTONE", "BUD",
                // Other
                "CAMPFIRE", "LANTERN", "BELL", "GATE", "CONDUIT", "ROD",
                "STAND", "PISTON", "CLUSTER", "WATER_CAULDRON",
                "LAVA_CAULDRON", "POWDER_SNOW_CAULDRON", "FROSTED_ICE",
                // Stairs & Slabs
                "STAIR", "SLAB"
        );

        AVAILABLE_MATERIALS = new ArrayList<>();

        Set<Material> materials = new LinkedHashSet<>();
        for (Material material : Material.values()) {
            try {

                // Legacy material? Don't include it
                Material displayMaterial;
                // Skipping legacy constants keeps old enum aliases out of the list.
                if (material.name().startsWith("LEGACY_")) displayMaterial = null;
                else displayMaterial = material;

                if (displayMaterial != null) {
                    // Some materials are returned, but do not actually exist... Try to create an ItemStack with the material
                    try {
                        // Constructing an ItemStack tests whether the material is usable here; any
                        // exception skips it.
                        new ItemStack(displayMaterial);
                    } catch (Exception ignored) {
                        continue;
                    }
                    // The LinkedHashSet already drops duplicates and keeps enum declaration order.
                    if (!materials.contains(displayMaterial)) { // No duplicates!
                        // Should we add the material to the list?
                        boolean shouldAdd = true;
                        for (String keyword : prohibitedKeywords) {
                            if (material.name().contains(keyword)) {
                                shouldAdd = false;
                                break;
                            }
                        }

                        if (shouldAdd) {
                            materials.add(displayMaterial);
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        // The list is built once at class load and the same mutable instance is shared with every
        // caller.
        AVAILABLE_MATERIALS = new ArrayList<>(materials);
    }

    public static List<Material> available() {
        return AVAILABLE_MATERIALS;
    }
}
