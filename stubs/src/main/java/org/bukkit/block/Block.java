// Stand-in for the Bukkit API's Block: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    BlockState getState();

    org.bukkit.block.data.BlockData getBlockData();

    void setBlockData(org.bukkit.block.data.BlockData data);

    org.bukkit.Location getLocation();

    int getX();

    int getY();

    int getZ();

    World getWorld();

    void setType(Material type);

    Block getRelative(BlockFace face);

    Block getRelative(int x, int y, int z);

    /** Sets the data; applyPhysics false leaves the neighbours as they are. */
    void setBlockData(org.bukkit.block.data.BlockData data, boolean applyPhysics);
}
