// Stand-in for WorldEdit's Location: a point with a direction in an extent.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.Vector3;

public final class Location {
    private final Extent extent;
    private final Vector3 position;
    private final float yaw;
    private final float pitch;

    public Location(Extent extent, Vector3 position, float yaw, float pitch) {
        this.extent = extent;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Extent getExtent() {
        return extent;
    }

    public Vector3 toVector() {
        return position;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
