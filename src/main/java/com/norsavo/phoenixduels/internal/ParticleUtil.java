package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.particles.Particle;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Particle drawings shown to one player.
 */
public final class ParticleUtil {
    /** Distance between two particles along an edge, in blocks. */
    private static final double STEP = 1D;

    private ParticleUtil() {
    }

    /**
     * Draws the twelve edges of the region's box to the player, again every period ticks, until
     * the returned task is cancelled.
     */
    public static Task showBoxOutline(Player viewer, Region region, Particle particle, long period) {
        // The points are computed once. Changes to the region after this call are not drawn.
        List<Location> points = outline(region);
        List<Player> viewers = Collections.singletonList(viewer);
        return Duels.getScheduler().scheduleSync(viewer, () -> {
            for (Location point : points) {
                // Sent only to this one viewer, with no spread and one particle per point.
                Utilities.getNMSFactory().spawnParticle(particle, point, 0F, 0F, 0F, 0F, 1, null, viewers);
            }
        }, 0L, period);
    }

    private static List<Location> outline(Region region) {
        Vector min = region.getMinimumPosition();
        // The maximum is the last block, inclusive, so one is added to reach its far face. A
        // region from 0 to 2 is drawn from 0 to 3.
        Vector max = region.getMaximumPosition().clone().add(new Vector(1, 1, 1));
        double[] xs = {min.getX(), max.getX()};
        double[] ys = {min.getY(), max.getY()};
        double[] zs = {min.getZ(), max.getZ()};
        List<Location> points = new ArrayList<>();
        // Each line draws the four edges along one axis, one per pair of the other two
        // coordinates. Three axes give twelve edges, and corners are drawn by three edges each.
        for (double y : ys) for (double z : zs) line(points, region, min.getX(), y, z, max.getX() - min.getX(), 0);
        for (double x : xs) for (double z : zs) line(points, region, x, min.getY(), z, max.getY() - min.getY(), 1);
        for (double x : xs) for (double y : ys) line(points, region, x, y, min.getZ(), max.getZ() - min.getZ(), 2);
        return points;
    }

    /** Points from the start along one axis (0 x, 1 y, 2 z) for the length, both ends included. */
    private static void line(List<Location> points, Region region, double x, double y, double z, double length, int axis) {
        // The small tolerance keeps the far end despite rounding. A length of 3 gives offsets 0,
        // 1, 2 and 3, which is four points.
        for (double offset = 0; offset <= length + 1.0E-6; offset += STEP) {
            points.add(new Location(region.getWorld(), x + (axis == 0 ? offset : 0), y + (axis == 1 ? offset : 0), z + (axis == 2 ? offset : 0)));
        }
    }
}
