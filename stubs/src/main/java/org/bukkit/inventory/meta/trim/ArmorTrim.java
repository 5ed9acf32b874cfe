// Stand-in for the Bukkit API's ArmorTrim: a trim material with a trim pattern.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

/**
 * This stub has no getMaterial or getPattern, unlike Bukkit's ArmorTrim, which has both.
 */
public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = Objects.requireNonNull(material, "material");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArmorTrim && ((ArmorTrim) o).material.equals(material) && ((ArmorTrim) o).pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }
}
