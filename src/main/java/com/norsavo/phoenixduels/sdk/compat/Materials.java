package com.norsavo.phoenixduels.sdk.compat;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;

/**
 * Materials by name, for types that older server versions may not have.
 */
public final class Materials {

    private Materials() {
    }

    /**
     * The material of that name (any case), if the server has it.
     */
    public static Optional<Material> match(String name) {
        // Checked first because name.trim() would throw on null.
        if (name == null)
            return Optional.empty();
        try {
            // valueOf needs the exact constant name: " diamond_sword " matches DIAMOND_SWORD,
            // "minecraft:diamond_sword" does not.
            return Optional.of(Material.valueOf(name.trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }

    /**
     * @throws IllegalArgumentException when the server has no material of that name
     */
    public static Material of(String name) {
        return match(name).orElseThrow(() -> new IllegalArgumentException("Unknown material: " + name));
    }

    /**
     * The material of that name, or the fallback when the server has none.
     */
    public static Material orElse(String name, Material fallback) {
        return match(name).orElse(fallback);
    }
}
