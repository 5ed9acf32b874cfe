// Stand-in for the Bukkit API's BlockData: a block's material with its state properties.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();

    /** The data as text, e.g. "minecraft:oak_stairs[facing=north]"; Bukkit.createBlockData reads it back. */
    String getAsString();

    org.bukkit.SoundGroup getSoundGroup();

    /** The data as text; hideUnspecified false lists every property, also those at their default. */
    String getAsString(boolean hideUnspecified);
}
