// Stand-in for the Bukkit API's Block: one block of a world.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    BlockState getState();

    org.bukkit.block.data.BlockData getBlockData();

    void setBlockData(org.bukkit.block.data.BlockData data);

    org.bukkit.Location getLocation();
}
