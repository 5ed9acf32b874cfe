// Stand-in for WorldEdit's BlockArrayClipboard: a clipboard that holds the blocks of a region in memory.
package com.sk89q.worldedit.extent.clipboard;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

public class BlockArrayClipboard implements Clipboard {
    private final Region region;
    private final Map<BlockVector3, BlockState> blocks = new HashMap<>();
    private BlockVector3 origin;

    /** An empty clipboard of the region; its origin is the region's minimum point. */
    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.origin = region.getMinimumPoint();
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getDimensions() {
        return region.getDimensions();
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        // Null where no block was set, unlike WorldEdit, which gives air.
        return blocks.get(position);
    }

    /** Positions outside the region are ignored. */
    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        if (position.getX() < min.getX() || position.getY() < min.getY() || position.getZ() < min.getZ()
                || position.getX() > max.getX() || position.getY() > max.getY() || position.getZ() > max.getZ())
            return false;
        blocks.put(position, block);
        return true;
    }
}
