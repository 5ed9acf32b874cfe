// Stand-in for WorldEdit's Region: a set of block positions.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public interface Region extends Iterable<BlockVector3> {
    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    /** The size of the bounding box along each axis, in blocks. */
    default BlockVector3 getDimensions() {
        return getMaximumPoint().subtract(getMinimumPoint()).add(BlockVector3.at(1, 1, 1));
    }
}
