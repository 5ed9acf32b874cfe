package com.norsavo.phoenixduels.managers.maps.arenas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.internal.ArenaLocation;

import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;
import standin.server.StandInWorld;

class VirtualArenaTest {

    @TempDir
    Path folder;

    @Test
    void arenasPlacedInTheSameBlockAreOneArenaAtThatBlock() {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(PrintStream.nullOutputStream()));
        World world = new StandInWorld(server, "arenas");

        VirtualArena first = new VirtualArena(ArenaLocation.from(new Location(world, -0.5, 64.9, 10.2)));
        VirtualArena second = new VirtualArena(ArenaLocation.from(new Location(world, -0.1, 64.0, 10.8)));

        assertEquals(first, second);
        ArenaLocation reference = first.getReference();
        assertEquals(-1, reference.getX());
        assertEquals(64, reference.getY());
        assertEquals(10, reference.getZ());
    }
}
