// Stand-in for WorldEdit's CuboidRegion: the box between two corner blocks, both included.
package com.sk89q.worldedit.regions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.sk89q.worldedit.math.BlockVector3;

public class CuboidRegion implements Region {
    private final BlockVector3 min;
    private final BlockVector3 max;

    /**
     * Only the min and max corners are kept here, whereas WorldEdit's CuboidRegion keeps the two
     * corners as given and works out its bounds from them.
     */
    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        this.min = pos1.getMinimum(pos2);
        this.max = pos1.getMaximum(pos2);
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return min;
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return max;
    }

    /** Every block of the box, x fastest, then z, then y. */
    @Override
    public Iterator<BlockVector3> iterator() {
        return new Iterator<>() {
            private int x = min.getX();
            private int y = min.getY();
            private int z = min.getZ();

            @Override
            public boolean hasNext() {
                return y <= max.getY();
            }

            @Override
            public BlockVector3 next() {
                if (!hasNext()) throw new NoSuchElementException();
                BlockVector3 current = BlockVector3.at(x, y, z);
                if (++x > max.getX()) {
                    x = min.getX();
                    if (++z > max.getZ()) {
                        z = min.getZ();
                        y++;
                    }
                }
                return current;
            }
        };
    }
}
