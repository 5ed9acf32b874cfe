/*
 * Checks that a sync task tied to a player runs its second callback instead of the first when the
 * player quits before the next server tick.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

class ServerSchedulerTest {

    @TempDir
    Path folder;

    @Test
    void aTaskBoundToAPlayerWhoLeftRunsItsRetiredCallbackInstead() {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(PrintStream.nullOutputStream()));
        ServerScheduler scheduler = new TestServerPlugin(folder.toFile()).getScheduler();
        StandInPlayer steve = server.join("Steve");
        List<String> runs = new ArrayList<>();

        // As BettingSession gives items back: when the player is gone, they go to lost items.
        scheduler.runSync(steve, () -> runs.add("given"), () -> runs.add("lost"));
        // Quitting before the tick makes the queued task take its fallback. The task runs on
        // tick(1), so runs holds only "lost".
        server.quit(steve);
        server.tick(1);

        assertEquals(List.of("lost"), runs);
    }
}
