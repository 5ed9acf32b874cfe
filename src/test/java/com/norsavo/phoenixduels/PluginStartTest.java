package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Starts the built plug-in in the stand-in server as the server does, and talks to it through
 * the console.
 */
class PluginStartTest {

    @Test
    void thePluginStartsWithTheDefaultModesAndAnswersItsCommand() throws Exception {
        StandInRun run = StandInRun.get();
        assertTrue(run.all().contains("Plugin loaded successfully!"));
        // Sorted and lower-cased, so neither the order nor the case of the mode ids matters.
        assertEquals("[classic, crystal, soup, uhc]",
                new TreeSet<>(Duels.getModesManager().getModesIdentifier()).toString().toLowerCase());

        String help = run.lines("console /phoenixduels");
        assertTrue(help.contains("available commands"));
        assertTrue(help.contains("/phoenixduels createmap <name>"));
    }
}
