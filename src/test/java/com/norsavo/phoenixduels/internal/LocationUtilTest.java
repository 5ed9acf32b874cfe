package com.norsavo.phoenixduels.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/**
 * The spawns a match hands out: one per player, whatever groups the map's spawns form.
 */
class LocationUtilTest {

    @Test
    void aPairAndALoneSpawnGiveOneSpawnPerPlayer() {
        List<Location> spawns = List.of(new Location(null, 0, 64, 0), new Location(null, 3, 64, 0),
                new Location(null, 40, 64, 40));

        List<Location> generated = LocationUtil.generateLocations(spawns, 4);

        assertEquals(4, generated.size());
        assertEquals(new Location(null, 40, 64, 40), generated.get(generated.size() - 1));
    }
}
