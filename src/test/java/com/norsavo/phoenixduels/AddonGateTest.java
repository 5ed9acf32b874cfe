package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.addons.boxing.BoxingAddon;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerAddonRegistryTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Main;
import standin.server.StandInServer;

/**
 * The free edition's add-on gate: a paid official add-on needs Premium with a valid licence, an
 * unofficial one loads unchecked. The refused add-on's class is not initialised.
 */
class AddonGateTest {

    @Test
    void thePaidOfficialAddonIsRefusedAndTheUnofficialOneLoads(@TempDir File folder) throws Exception {
        File dataFolder = new File(folder, "plugins/PhoenixDuelsLite");
        // Boxing is built from the paid official add-on's class and Sample from a test add-on
        // class, so one jar meets the gate's refusal and the other loads.
        ServerAddonRegistryTest.writeAddonJar(dataFolder, "boxing.jar", "Boxing", BoxingAddon.class);
        ServerAddonRegistryTest.writeAddonJar(dataFolder, "sample.jar", "Sample", ServerAddonRegistryTest.SampleAddon.class);

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
        Main.startVendor(server);
        Main.pointDashboard(server.loadPlugin(new File("target/classes")));
        server.enablePlugins();
        // Twenty ticks let the start's tick-scheduled work run before the console is read.
        server.tick(20);

        String console = printed.toString(StandardCharsets.UTF_8);
        assertTrue(console.contains("§cThe §f§lBoxing§c add-on didn't load because it is a paid add-on, so it needs §c§lPhoenixDuels Premium§c with a valid license§c."), console);
        assertFalse(PhoenixDuels.getInstance().getAddonRegistry().getAddonsLookupMap().containsKey("Boxing"));
        // A null property shows the Boxing class's static code never ran, so the gate refused it
        // without initialising the class.
        assertNull(System.getProperty("test.boxing.initialised"), "the refused add-on's class ran its static code");
        assertTrue(PhoenixDuels.getInstance().getAddonRegistry().isAddonEnabled("Sample"));
        server.disablePlugins();
    }
}
