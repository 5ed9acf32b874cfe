package com.norsavo.phoenixduels.sdk.compat;

import org.bukkit.enchantments.Enchantment;

/**
 * Enchantments by name, whether the current key name (SHARPNESS, sharpness, minecraft:sharpness)
 * or the legacy Bukkit name (DAMAGE_ALL) of older server versions.
 */
public final class Enchants {

    private Enchants() {
    }

    /**
     * @throws IllegalArgumentException when the server has no enchantment of that name
     */
    public static Enchantment of(String name) {
        // Only getByName is asked; its null becomes an exception, so this never returns null.
        Enchantment enchantment = Enchantment.getByName(name);
        if (enchantment == null)
            throw new IllegalArgumentException("Unknown enchantment: " + name);
        return enchantment;
    }
}
