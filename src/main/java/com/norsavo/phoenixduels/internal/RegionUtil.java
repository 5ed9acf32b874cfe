/*
 * Tests whether a location or region lies within an enclosing region. A null target always counts
 * as inside. A null enclosing region makes any non-null target outside.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import org.bukkit.Location;

public class RegionUtil {

    private RegionUtil() {}

    public static boolean isInside(Region universal, Location location) {
        return location == null || (universal != null && universal.intersects(location));
    }

    public static boolean isInside(Region universal, Region region) {
        if (region == null) {
            return true;
        }

        // Only the minimum and maximum corners are tested, both converted to locations in the
        // inner region's world.
        return universal != null && universal.intersects(region.getMinimumPosition().toLocation(region.getWorld()))
                && universal.intersects(region.getMaximumPosition().toLocation(region.getWorld()));
    }
}
