// Stand-in for WorldEdit's BlockVector3: an immutable block position.
package com.sk89q.worldedit.math;

public final class BlockVector3 {
    private final int x;
    private final int y;
    private final int z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    /** The block that holds the point: each coordinate is floored. */
    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockVector3 add(BlockVector3 other) {
        return new BlockVector3(x + other.x, y + other.y, z + other.z);
    }

    public BlockVector3 subtract(BlockVector3 other) {
        return new BlockVector3(x - other.x, y - other.y, z - other.z);
    }

    public BlockVector3 getMinimum(BlockVector3 other) {
        return new BlockVector3(Math.min(x, other.x), Math.min(y, other.y), Math.min(z, other.z));
    }

    public BlockVector3 getMaximum(BlockVector3 other) {
        return new BlockVector3(Math.max(x, other.x), Math.max(y, other.y), Math.max(z, other.z));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BlockVector3)) return false;
        BlockVector3 vector = (BlockVector3) other;
        return x == vector.x && y == vector.y && z == vector.z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
