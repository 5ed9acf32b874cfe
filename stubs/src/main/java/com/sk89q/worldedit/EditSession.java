// Stand-in for WorldEdit's EditSession: block changes to a world, written straight through.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private int changed;

    public EditSession(World world) {
        this.world = world;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return world.getBlock(position);
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        changed++;
        return world.setBlock(position, block);
    }

    /** Sets every block of the region; returns how many were set. */
    public int setBlocks(Region region, BlockState block) {
        int count = 0;
        for (BlockVector3 position : region) {
            setBlock(position, block);
            count++;
        }
        return count;
    }

    /**
     * Does nothing, unlike WorldEdit, which flushes buffered changes here.
     */
    @Override
    public void close() {
    }
}
