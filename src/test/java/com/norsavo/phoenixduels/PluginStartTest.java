package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Main;
import standin.server.StandInServer;

/**
 * Starts the built plug-in in the stand-in server as the server does, and talks to it through
 * the console.
 */
class PluginStartTest {

    @Test
    void thePluginStartsWithTheDefaultModesAndAnswersItsCommand(@TempDir File serverFolder) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(serverFolder, new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        Main console = new Main(server);
        try {
            assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Plugin loaded successfully!"));
            assertEquals("[classic, crystal, soup, uhc]",
                    new TreeSet<>(Duels.getModesManager().getModesIdentifier()).toString().toLowerCase());

            console.handle("console /phoenixduels");
            String help = printed.toString(StandardCharsets.UTF_8);
            assertTrue(help.contains("available commands"));
            assertTrue(help.contains("/phoenixduels createmap <name>"));
        } finally {
            console.handle("stop");
            server.disablePlugins();
        }
    }
}
