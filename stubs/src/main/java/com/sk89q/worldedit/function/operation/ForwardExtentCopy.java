// Stand-in for WorldEdit's ForwardExtentCopy: copies the blocks of a region from one extent to another.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

public class ForwardExtentCopy implements Operation {
    private final Extent source;
    private final Region region;
    private final Extent destination;
    private final BlockVector3 to;
    private boolean copyingEntities = true;
    private boolean copyingBiomes;

    /**
     * @param to where the region's minimum point lands in the destination
     */
    public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.destination = destination;
        this.to = to;
    }

    /** Entities are not copied by the stand-in: the flag is kept only. */
    public void setCopyingEntities(boolean copyingEntities) {
        this.copyingEntities = copyingEntities;
    }

    /** Biomes are not copied by the stand-in: the flag is kept only. */
    public void setCopyingBiomes(boolean copyingBiomes) {
        this.copyingBiomes = copyingBiomes;
    }

    @Override
    public void run() {
        BlockVector3 offset = to.subtract(region.getMinimumPoint());
        for (BlockVector3 position : region) {
            BlockState block = source.getBlock(position);
            // Null blocks are skipped, leaving the destination as it was; WorldEdit would copy
            // air.
            if (block != null)
                destination.setBlock(position.add(offset), block);
        }
    }
}
