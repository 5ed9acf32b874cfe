// Stand-in for WorldEdit's BukkitWorld: a server world as a WorldEdit world, reading and writing its blocks.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    @Override
    public String getName() {
        return world.getName();
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return new BlockState(world.getBlockAt(position.getX(), position.getY(), position.getZ()).getBlockData());
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        world.getBlockAt(position.getX(), position.getY(), position.getZ()).setBlockData(block.getBlockData());
        return true;
    }
}
