package com.norsavo.phoenixduels.managers.matchs.match.reconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.StandInRun;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

/**
 * Reconnecting through the console: a player who quits during a round and joins again within the
 * window of the reconnect settings is put back into the match where they were, with what they
 * carried there.
 */
class ReconnectConsoleTest {

    @Test
    void quitAndRejoinInsideTheWindow() throws Exception {
        StandInRun run = StandInRun.get();
        run.setUpArena();
        // The apples are given after the match started, so they belong to what recB carried in the
        // match.
        run.lines("join recA", "join recB", "tick 20", "recA /duel recB Classic 3", "recB /duel accept recA", "tick 220",
                "give recB GOLDEN_APPLE 2");

        // Taken before the quit: the rejoin must put recB back on this very spot.
        Location spawn = run.server().getPlayer("recB").getLocation();
        String held = run.lines("quit recB", "tick 5");
        // The 60 seconds are the window of the reconnect settings.
        assertTrue(held.contains("recA <- §erecB disconnected. They have 60 seconds to come back."), held);
        assertTrue(held.contains("recA <- [action bar] §eWaiting for recB to reconnect (60s)"), held);

        String back = run.lines("join recB", "tick 20", "inv recB");
        assertTrue(back.contains("recA <- §arecB reconnected."), back);
        assertTrue(back.contains("recA <- §aThe match continues."), back);
        // At the team's spawn, where recB quit, with what recB had there.
        assertEquals(spawn, run.server().getPlayer("recB").getLocation());
        assertTrue(back.contains("] GOLDEN_APPLE x2\n"), back);
        // A kill still ends a round, so the match really went on.
        assertTrue(run.lines("kill recB recA").contains("recA <- §6recA §ewon the round."));
    }
}
