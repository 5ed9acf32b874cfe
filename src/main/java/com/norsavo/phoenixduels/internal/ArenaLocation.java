package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * Where an arena is placed: a world, by name, and a block in it. The world is looked up when
 * needed, so it may not be loaded.
 */
@Getter
@NoArgsConstructor
public class ArenaLocation implements Cloneable {
    /**
     * Stored under the key "world"; the coordinates use their field names.
     */
    @ConfigField(path = "world")
    private String worldName;
    @ConfigField
    private int x;
    @ConfigField
    private int y;
    @ConfigField
    private int z;

    public ArenaLocation(String worldName, int x, int y, int z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static ArenaLocation from(Location location) {
        // Only block coordinates are kept, and getBlockX floors: x 10.7 becomes 10 and x -0.3
        // becomes -1. The location must have a world, since its name is read here.
        return new ArenaLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The world of that name, or null when it is not loaded. */
    public World getWorld() {
        return worldName == null ? null : Bukkit.getWorld(worldName);
    }

    /** The point as a location; its world is null when the world is not loaded. */
    public Location toLocation() {
        // The integer coordinates give the block's corner, not its centre.
        return new Location(getWorld(), x, y, z);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public ArenaLocation clone() {
        return new ArenaLocation(worldName, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArenaLocation)) return false;
        ArenaLocation that = (ArenaLocation) o;
        // Worlds are compared by name, null-safe, so two unsaved locations with no world are equal
        // when their coordinates match.
        return x == that.x && y == that.y && z == that.z
                && Objects.equals(worldName, that.worldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldName, x, y, z);
    }
}
