package com.norsavo.phoenixduels.lib.common.utils.objects;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * A box of blocks in one world, from the minimum to the maximum block, both included: the space
 * it covers reaches to one past the maximum position on every axis.
 */
public class Region implements Cloneable {
    @Getter
    private World world;
    @Getter
    private Vector minimumPosition;
    @Getter
    private Vector maximumPosition;

    /** The corners may come in any order; the world is the first one's. */
    public Region(Location first, Location second) {
        // The second corner's world is not used.
        this.world = first.getWorld();
        this.minimumPosition = first.toVector();
        this.maximumPosition = second.toVector();
        normalize();
    }

    /** Orders the corners so the minimum is lowest on every axis. */
    public void normalize() {
        // Call this again after changing the corners through the getters' vectors. The min and max
        // may otherwise be swapped.
        Vector min = new Vector(Math.min(minimumPosition.getX(), maximumPosition.getX()),
                Math.min(minimumPosition.getY(), maximumPosition.getY()),
                Math.min(minimumPosition.getZ(), maximumPosition.getZ()));
        Vector max = new Vector(Math.max(minimumPosition.getX(), maximumPosition.getX()),
                Math.max(minimumPosition.getY(), maximumPosition.getY()),
                Math.max(minimumPosition.getZ(), maximumPosition.getZ()));
        this.minimumPosition = min;
        this.maximumPosition = max;
    }

    /** The middle point of the space the region covers. */
    public Vector getCenterPosition() {
        // Adds one for the covered space. Corners 0 and 9 cover 0 to 10, so the centre is 5.
        return new Vector((minimumPosition.getX() + maximumPosition.getX() + 1) / 2D,
                (minimumPosition.getY() + maximumPosition.getY() + 1) / 2D,
                (minimumPosition.getZ() + maximumPosition.getZ() + 1) / 2D);
    }

    /** Whether the location is in this region's world and inside the space it covers. */
    public boolean intersects(Location location) {
        // A location in another world, or with none, is never inside.
        if (location == null || location.getWorld() == null || !location.getWorld().equals(world)) return false;
        return inside(location.getX(), minimumPosition.getX(), maximumPosition.getX())
                && inside(location.getY(), minimumPosition.getY(), maximumPosition.getY())
                && inside(location.getZ(), minimumPosition.getZ(), maximumPosition.getZ());
    }

    public boolean intersects(Block block) {
        // A block's coordinates are its lowest corner, which inside() counts as covered.
        return block != null && intersects(new Location(block.getWorld(), block.getX(), block.getY(), block.getZ()));
    }

    public boolean intersects(Entity entity) {
        return entity != null && intersects(entity.getLocation());
    }

    private static boolean inside(double value, double min, double max) {
        // Corners are floored, and the top is exclusive. Corners 0 and 9 (or 0.7 and 9.2) hold
        // values from 0 up to, but not including, 10.
        return value >= Math.floor(min) && value < Math.floor(max) + 1;
    }

    /** The nearest point on or inside the region's edge, in its world; yaw and pitch are kept. */
    public Location adjustToBoundary(Location location) {
        return adjustToBoundary(location, 0D);
    }

    /**
     * The nearest point at least the inset away from the region's sides (x and z) and inside its
     * height, in the region's world; yaw and pitch are kept. Where the region is narrower than
     * twice the inset, its middle on that axis is used.
     */
    public Location adjustToBoundary(Location location, double inset) {
        Vector center = getCenterPosition();
        // Corners 0 and 9 with inset 0.5 keep x between 0.5 and 9.5. Inset 6 gives 6 above 4, so x
        // becomes the middle, 5.
        double x = clamp(location.getX(), Math.floor(minimumPosition.getX()) + inset, Math.floor(maximumPosition.getX()) + 1 - inset, center.getX());
        // Height takes no inset.
        double y = clamp(location.getY(), Math.floor(minimumPosition.getY()), Math.floor(maximumPosition.getY()) + 1, center.getY());
        double z = clamp(location.getZ(), Math.floor(minimumPosition.getZ()) + inset, Math.floor(maximumPosition.getZ()) + 1 - inset, center.getZ());
        return new Location(world, x, y, z, location.getYaw(), location.getPitch());
    }

    private static double clamp(double value, double min, double max, double middle) {
        // The bounds cross when the region is narrower than twice the inset.
        if (min > max) return middle;
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public Region clone() {
        try {
            Region copy = (Region) super.clone();
            // Vector is mutable, so each copy gets its own corners. The world is shared.
            copy.minimumPosition = minimumPosition.clone();
            copy.maximumPosition = maximumPosition.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
