// Part of the stand-in server: one block of a stand-in world, read and written through the world.
package standin.server;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.dataAt(x, y, z).getMaterial();
    }

    /**
     * A snapshot of the block's type as it is now; a chest, trapped chest, ender chest, barrel
     * or shulker box gives a state whose lid can be opened and closed.
     */
    @Override
    public BlockState getState() {
        Material type = getType();
        String name = type.name();
        if (name.equals("CHEST") || name.equals("TRAPPED_CHEST") || name.equals("ENDER_CHEST") || name.equals("BARREL") || name.endsWith("SHULKER_BOX")) {
            return new LiddedState(type);
        }
        return () -> type;
    }

    /** The state of a block with a lid; whether it is shown open is kept on the world. */
    private final class LiddedState implements BlockState, org.bukkit.block.Lidded {
        private final Material type;

        LiddedState(Material type) {
            this.type = type;
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public void open() {
            world.setLidOpen(x, y, z, true);
        }

        @Override
        public void close() {
            world.setLidOpen(x, y, z, false);
        }
    }

    @Override
    public BlockData getBlockData() {
        return world.dataAt(x, y, z).clone();
    }

    @Override
    public void setBlockData(BlockData data) {
        world.setDataAt(x, y, z, data);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInBlock)) return false;
        StandInBlock other = (StandInBlock) o;
        return other.world == world && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public org.bukkit.World getWorld() {
        return world;
    }

    /** Sets the type with its default state. */
    @Override
    public void setType(Material type) {
        world.setDataAt(x, y, z, new StandInBlockData(type, null));
    }

    @Override
    public Block getRelative(BlockFace face) {
        switch (face) {
            case NORTH: return getRelative(0, 0, -1);
            case SOUTH: return getRelative(0, 0, 1);
            case EAST: return getRelative(1, 0, 0);
            case WEST: return getRelative(-1, 0, 0);
            case UP: return getRelative(0, 1, 0);
            case DOWN: return getRelative(0, -1, 0);
            // Diagonal faces give this block here; Bukkit offsets by the face's getModX, getModY
            // and getModZ.
            default: return this;
        }
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StandInBlock(world, x + modX, y + modY, z + modZ);
    }

    /** The stand-in has no block physics: the same as setBlockData(data). */
    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        setBlockData(data);
    }
}
