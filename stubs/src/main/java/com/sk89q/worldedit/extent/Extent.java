// Stand-in for WorldEdit's Extent: something that holds blocks by position (a world, a clipboard, an edit session).
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

public interface Extent {
    /** The block at the position; null where the extent holds none. */
    BlockState getBlock(BlockVector3 position);

    boolean setBlock(BlockVector3 position, BlockState block);
}
