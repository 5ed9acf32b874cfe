// Stand-in for WorldEdit's Location: a point with a direction in an extent.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.Vector3;

public final class Location {
    /**
     * Keeps none of its arguments, unlike WorldEdit's Location, which holds them.
     */
    public Location(Extent extent, Vector3 position, float yaw, float pitch) {
    }
}
