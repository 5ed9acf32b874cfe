package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.List;

import org.bukkit.Location;

public final class LocationUtil {

    private LocationUtil() {
    }

    /** The location moved to the middle of its block on x and z; height, yaw and pitch are kept. */
    public static Location center(Location location) {
        // The location is cloned so that the caller's object stays unchanged.
        Location centered = location.clone();
        // floor, not a cast, so that negative coordinates keep their block: -2.3 gives -2.5.
        centered.setX(Math.floor(location.getX()) + 0.5);
        centered.setZ(Math.floor(location.getZ()) + 0.5);
        return centered;
    }

    /** The average point of the locations, in the first one's world; throws on an empty list. */
    public static Location center(List<Location> locations) {
        double x = 0, y = 0, z = 0;
        for (Location location : locations) {
            x += location.getX();
            y += location.getY();
            z += location.getZ();
        }
        int size = locations.size();
        // On an empty list, get(0) throws IndexOutOfBoundsException before any division. The
        // worlds of the other locations are not checked.
        return new Location(locations.get(0).getWorld(), x / size, y / size, z / size);
    }
}
