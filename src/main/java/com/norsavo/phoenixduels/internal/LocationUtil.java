package com.norsavo.phoenixduels.internal;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class LocationUtil {

    private static final double MAX_DISTANCE = 7.0;

    /**
     * Generates a list of locations based on the input locations and the desired output size.
     * Groups locations that lie within 7 blocks of each other and combines them for each group.
     * If the input list contains only one pre-configured location with yaw, generates locations
     * in a row through it, derived from its yaw, with a distance of 2 blocks.
     *
     * @param inputLocations The original list of locations.
     * @param amount         The desired number of locations in the output list.
     * @return A list of locations of the specified size.
     */
    public static List<Location> generateLocations(List<Location> inputLocations, int amount) {
        List<Location> outputLocations = new ArrayList<>();
        // An exact size match returns a copy of the input untouched, whatever the spacing.
        if (inputLocations.size() == amount) { // we can simply return them
            outputLocations.addAll(inputLocations);
        } else {
            // With one input, the result is always a generated row of amount points, so amount
            // below 2 throws there.
            if (inputLocations.size() == 1) { // use the pre-configured yaw
                return calculateLocationsWithYaw(inputLocations.get(0), amount);
            }
            // Single-location groups contribute exactly one point; the multi-point groups share
            // the rest of amount, the first ones taking one more when it does not divide evenly.
            List<List<Location>> groupedLocations = groupLocationsByDistance(inputLocations);
            int lone = (int) groupedLocations.stream().filter(group -> group.size() == 1).count();
            int shared = Math.max(0, amount - lone);
            int multiIndex = 0;

            for (List<Location> group : groupedLocations) {
                if (group.isEmpty()) continue;

                if (group.size() == 1) {
                    outputLocations.add(group.get(0));
                } else {
                    int multiGroups = groupedLocations.size() - lone;
                    outputLocations.addAll(calculateLocations(group, shared / multiGroups + (multiIndex++ < shared % multiGroups ? 1 : 0)));
                }
            }
        }

        return outputLocations;
    }

    /**
     * Groups locations based on their proximity to each other.
     *
     * @param locations The list of locations to group.
     * @return A list of groups, where each group is a list of close locations.
     */
    private static List<List<Location>> groupLocationsByDistance(List<Location> locations) {
        List<List<Location>> groups = new ArrayList<>();

        for (Location loc : locations) {
            boolean added = false;

            for (List<Location> group : groups) {
                // A location joins the first group whose first member lies within 7 blocks.
                // Membership depends on input order and is not transitive. Distance throws if the
                // worlds differ.
                if (loc.distance(group.get(0)) <= MAX_DISTANCE) {
                    group.add(loc);
                    added = true;
                    break;
                }
            }

            if (!added) {
                List<Location> newGroup = new ArrayList<>();
                newGroup.add(loc);
                groups.add(newGroup);
            }
        }

        return groups;
    }

    /**
     * Generates locations in a row centered on the specified location, spaced 2 blocks apart
     * along an axis derived from its yaw. All generated locations keep its yaw and pitch.
     *
     * @param location The center location around which locations will be generated.
     * @param amount   The number of locations to generate (at least 2).
     * @return A list of locations in a row.
     */
    private static List<Location> calculateLocationsWithYaw(Location location, int amount) {
        if (amount < 2) {
            throw new IllegalArgumentException("At least 2 locations are required.");
        }

        double centerX = location.getX();
        double centerY = location.getY();
        double centerZ = location.getZ();

        float yaw = location.getYaw();
        // This vector is sin/cos of yaw, but the loop below uses its Z for x and its X for z. The
        // row therefore runs across the facing direction, not along it.
        Vector direction = new Vector(Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));

        World world = location.getWorld();
        List<Location> locations = new ArrayList<>();

        // Centres the row on the input. For amount 3, offset is -2, so the points sit at -2, 0 and
        // +2 blocks.
        double offset = -(amount - 1) * 2.0 / 2.0;

        for (int i = 0; i < amount; i++) {
            double x = centerX + direction.getZ() * (offset + i * 2.0);
            double y = centerY;
            double z = centerZ + direction.getX() * (offset + i * 2.0);

            Location loc = new Location(world, x, y, z, location.getYaw(), location.getPitch());
            locations.add(loc);
        }

        return locations;
    }

    /**
     * Generates a list of locations in a row around the center of the input locations,
     * spaced according to the largest distance between consecutive input locations
     * and facing their average yaw and pitch.
     *
     * @param inputLocations The original list of locations.
     * @param amount         The desired number of locations in the output list.
     * @return A list of locations of the specified size.
     */
    private static List<Location> calculateLocations(List<Location> inputLocations, int amount) {
        // Callers only pass groups of two or more, so this guard holds for internal use.
        if (inputLocations.size() < 2) {
            throw new IllegalArgumentException("At least 2 input locations are required.");
        }

        // generateLocations gives a group 0 points when the lone locations already fill amount.
        if (amount == 0) {
            return Lists.newArrayList();
        }

        // 1. Calculate the center point
        double centerX = 0;
        double centerY = 0;
        double centerZ = 0;
        for (Location location : inputLocations) {
            centerX += location.getX();
            centerY += location.getY();
            centerZ += location.getZ();
        }
        centerX /= inputLocations.size();
        centerY /= inputLocations.size();
        centerZ /= inputLocations.size();

        // 2. Find the maximum distance between two consecutive locations
        double maxDistance = 0;
        // This uses only consecutive pairs in list order, not the largest pairwise distance.
        for (int i = 0; i < inputLocations.size() - 1; i++) {
            Location location = inputLocations.get(i);
            Location nextLocation = inputLocations.get(i + 1);
            double distance = location.distance(nextLocation);
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }

        // 3. Generate the desired number of locations based on the maximum distance and amount
        World world = inputLocations.get(0).getWorld(); // Take the world from any input location

        // Determine the spacing factor that ensures at least 2 blocks of separation
        double spacingFactor = amount == 1 ? 1 : Math.max(2.0, Math.abs(maxDistance / (amount - 1)));

        // Center the locations around the center point
        double offset = amount == 1 ? 0.0 : -(amount - 1) * spacingFactor / 2.0;

        List<Location> locations = new ArrayList<>();

        // Calculate the average yaw and pitch using the circular mean method
        float averageYaw = calculateAverageYaw(inputLocations);
        float averagePitch = calculateAveragePitch(inputLocations);

        // Calculate the directional vector based on the average yaw
        Vector direction = yawToDirection(averageYaw);

        for (int i = 0; i < amount; i++) {
            // X and Z are swapped, with the X component negated, which lays the row
            // perpendicular to the average facing.
            double x = centerX + direction.getZ() * (offset + i * spacingFactor);
            // The direction's Y is always 0, so every point keeps the averaged centre height.
            double y = centerY + direction.getY() * (offset + i * spacingFactor);
            double z = centerZ - direction.getX() * (offset + i * spacingFactor);

            Location location = new Location(world, x, y, z, averageYaw, averagePitch);
            locations.add(location);
        }

        return locations;
    }

    /**
     * Converts a yaw angle to a normalized horizontal directional vector.
     *
     * @param yaw The yaw angle.
     * @return The horizontal directional vector for the yaw.
     */
    private static Vector yawToDirection(float yaw) {
        double yawRadians = Math.toRadians(yaw);
        // Minus sine follows Minecraft's yaw convention, where yaw 90 faces negative X.
        double x = -Math.sin(yawRadians);
        double y = 0; // Y is 0 because yaw is horizontal
        double z = Math.cos(yawRadians);
        return new Vector(x, y, z).normalize();
    }

    /**
     * Calculates the average yaw angle using the circular mean method.
     *
     * @param inputLocations The original list of locations.
     * @return The average yaw angle in the range of -180.0 to 180.0.
     */
    private static float calculateAverageYaw(List<Location> inputLocations) {
        if (inputLocations.isEmpty()) {
            throw new IllegalArgumentException("The input location list is empty.");
        }

        double sumSin = 0.0;
        double sumCos = 0.0;

        // Convert yaw to radians and sum the sines and cosines
        for (Location location : inputLocations) {
            double yawRadians = Math.toRadians(location.getYaw());
            sumSin += Math.sin(yawRadians);
            sumCos += Math.cos(yawRadians);
        }

        // Average of sines and cosines
        double averageYawRadians = Math.atan2(sumSin / inputLocations.size(), sumCos / inputLocations.size());

        // Convert back to degrees
        float averageYaw = (float) Math.toDegrees(averageYawRadians);

        // Ensure yaw is between -180 and 180
        if (averageYaw < -180.0f) {
            averageYaw += 360.0f;
        } else if (averageYaw > 180.0f) {
            averageYaw -= 360.0f;
        }

        return averageYaw;
    }

    /**
     * Calculates the average pitch angle using the circular mean method.
     *
     * @param inputLocations The original list of locations.
     * @return The average pitch angle in the range of -90.0 to 90.0.
     */
    public static float calculateAveragePitch(List<Location> inputLocations) {
        if (inputLocations.isEmpty()) {
            throw new IllegalArgumentException("The input location list is empty.");
        }

        double sumSin = 0.0;
        double sumCos = 0.0;

        // Convert pitch to radians and sum the sines and cosines
        for (Location location : inputLocations) {
            double pitchRadians = Math.toRadians(location.getPitch());
            sumSin += Math.sin(pitchRadians);
            sumCos += Math.cos(pitchRadians);
        }

        // Average of sines and cosines
        double averagePitchRadians = Math.atan2(sumSin / inputLocations.size(), sumCos / inputLocations.size());

        // Convert back to degrees
        float averagePitch = (float) Math.toDegrees(averagePitchRadians);

        // Ensure pitch is between -90 and 90
        if (averagePitch < -90.0f) {
            averagePitch = -90.0f;
        } else if (averagePitch > 90.0f) {
            averagePitch = 90.0f;
        }

        return averagePitch;
    }

    /**
     * Rounds the Y coordinate up for the given location. The Y coordinate is rounded to
     * the next integer if it lies less than 0.1 below it.
     *
     * @param location The location to process.
     * @return A new location with the rounded Y coordinate, the original location if no rounding
     *         was needed, or null if input is null.
     */
    public static Location roundUpY(Location location) {
        if (location == null) {
            return null;
        }

        double flooredY = Math.floor(location.getY());
        // Only Y values within 0.1 below an integer snap up. For example, 63.95 becomes 64, while
        // 63.5 and exact integers are left as they are.
        double flooredYWithEpsilon = Math.floor(location.getY() + 0.1);
        if (flooredYWithEpsilon > flooredY) {
            // The result is a clone, so the caller's location is never mutated.
            Location clone = location.clone();
            clone.setY(flooredYWithEpsilon);
            return clone;
        }
        return location;
    }
}
