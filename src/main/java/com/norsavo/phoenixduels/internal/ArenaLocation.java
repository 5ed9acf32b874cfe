package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Where an arena is placed: a world, by name, and a point in it. The world is looked up when
 * needed, so it may not be loaded.
 */
@Getter
@NoArgsConstructor
public class ArenaLocation implements Cloneable {
    @ConfigField(path = "world")
    private String worldName;
    @ConfigField
    private double x;
    @ConfigField
    private double y;
    @ConfigField
    private double z;

    public ArenaLocation(String worldName, double x, double y, double z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static ArenaLocation from(Location location) {
        return new ArenaLocation(location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }

    /** The world of that name, or null when it is not loaded. */
    public World getWorld() {
        return worldName == null ? null : Bukkit.getWorld(worldName);
    }

    /** The point as a location; its world is null when the world is not loaded. */
    public Location toLocation() {
        return new Location(getWorld(), x, y, z);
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
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0 && Double.compare(z, that.z) == 0
                && Objects.equals(worldName, that.worldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldName, x, y, z);
    }
}
