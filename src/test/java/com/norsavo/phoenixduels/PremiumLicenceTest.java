/*
 * Starts the built plug-in under the Premium name against a vendor service that answers the
 * licence check with key-not-found. It then checks the limited mode the plug-in falls into: the
 * licence state, the console's messages, the add-on left off, and how a duel, the stats menu and
 * reload behave. startPremium is also used by the MariaDB test.
 */
package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerAddonRegistryTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Main;
import standin.server.StandInServer;
import standin.vendor.LicenseServerStandIn;
import standin.vendor.VendorServiceStandIn;

/**
 * The Premium edition (plugin.yml name PhoenixDuels) started against the licence server's
 * stand-in, which refuses every licence: it runs in its limited mode.
 */
class PremiumLicenceTest {

    @Test
    void aRefusedLicenceLeavesPremiumInLimitedMode(@TempDir File folder) throws Exception {
        // Try-with-resources closes the licence service when the test ends, even after a failed
        // assertion.
        try (VendorServiceStandIn licence = VendorServiceStandIn.start(0, LicenseServerStandIn.KEY_NOT_FOUND, System.out::println)) {
            // The URL property is set before the plug-in starts and cleared in finally, so it does
            // not outlive this test in the JVM.
            System.setProperty(NorsaVoAPI.API_URL_PROPERTY, licence.getBaseUrl());
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // An unofficial add-on waits in the add-ons folder: limited mode leaves add-ons off.
            ServerAddonRegistryTest.writeAddonJar(new File(folder, "plugins/PhoenixDuels"), "sample.jar", "Sample", ServerAddonRegistryTest.SampleAddon.class);
            StandInServer server = startPremium(folder, printed);

            // The licence state is read from the platform singleton after startPremium has waited
            // for the limited-mode line.
            assertEquals(BukkitPlatform.LicenseState.SAFE_MODE, BukkitPlatform.getInstance().getLicenseState());
            String console = printed.toString(StandardCharsets.UTF_8);
            assertTrue(console.contains("License problem: the license key in config.yml does not exist"), console);
            assertTrue(console.contains("limited mode"), console);
            assertFalse(PhoenixDuels.getInstance().getAddonRegistry().isAddonEnabled("Sample"));

            // Duels are refused with the limited-mode message; stats still open; reload retries the licence.
            Main main = new Main(server);
            for (String line : new String[] {"join admin", "op admin", "join limitedA", "join limitedB", "tick 20",
                    "limitedA /duel limitedB Classic 3", "limitedB /stats", "inv limitedB", "admin /phoenixduels reload", "tick 40"})
                main.handle(line);
            // Read again, because the earlier string was taken before these lines ran.
            console = printed.toString(StandardCharsets.UTF_8);
            assertTrue(console.contains("limitedA <- §cThis feature is not available while the plugin is in safe mode."), console);
            assertTrue(console.contains("== Your Stats (54 slots)"), console);
            assertTrue(console.contains("admin <- §cThe licence is still not valid: the licence key was not found"), console);
            server.disablePlugins();
        } finally {
            System.clearProperty(NorsaVoAPI.API_URL_PROPERTY);
        }
    }

    /**
     * Starts the built plug-in under the Premium name in the folder, and waits for its limited
     * mode's start to finish.
     */
    static StandInServer startPremium(File folder, ByteArrayOutputStream printed) throws Exception {
        File premium = new File(folder, "premium-plugin");
        premium.mkdirs();
        // Only the name line of the built plugin.yml changes, so the same compiled classes start
        // under the Premium name.
        Files.writeString(new File(premium, "plugin.yml").toPath(), Files.readString(new File("target/classes/plugin.yml").toPath())
                .replace("name: PhoenixDuelsLite", "name: PhoenixDuels"));
        StandInServer server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
        Main.pointDashboard(server.loadPlugin(premium));
        server.enablePlugins();
        // Ticks one at a time, at most 200 times, until the console shows the limited-mode line;
        // if that line never appears, the loop gives up after 200 ticks and the caller's
        // assertions report the failure.
        for (int tick = 0; tick < 200 && !printed.toString(StandardCharsets.UTF_8).contains("Running in limited mode"); tick++)
            server.tick(1);
        return server;
    }
}
