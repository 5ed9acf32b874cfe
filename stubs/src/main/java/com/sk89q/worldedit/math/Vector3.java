// Stand-in for WorldEdit's Vector3: an immutable point.
package com.sk89q.worldedit.math;

public final class Vector3 {
    /**
     * Drops its coordinates, unlike WorldEdit's Vector3, which keeps them.
     */
    private Vector3(double x, double y, double z) {
    }

    public static Vector3 at(double x, double y, double z) {
        return new Vector3(x, y, z);
    }
}
