// Stand-in for the Bukkit API's Block: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    BlockState getState();

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Location getLocation();


    org.bukkit.block.data.BlockData getBlockData();

    void setBlockData(org.bukkit.block.data.BlockData data);
}
