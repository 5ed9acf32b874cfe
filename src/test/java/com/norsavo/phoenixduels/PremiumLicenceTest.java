package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;
import standin.vendor.LicenseServerStandIn;

/**
 * The Premium edition (plugin.yml name PhoenixDuels) started against the licence server's
 * stand-in, which refuses every licence.
 */
class PremiumLicenceTest {

    @Test
    void aRefusedLicenceLeavesPremiumInSafeModeAndTheConsoleShowsTheProblem(@TempDir File folder) throws Exception {
        try (LicenseServerStandIn licence = LicenseServerStandIn.start(0, LicenseServerStandIn.KEY_NOT_FOUND)) {
            System.setProperty(NorsaVoAPI.API_URL_PROPERTY, licence.getBaseUrl());
            File premium = new File(folder, "premium-plugin");
            premium.mkdirs();
            Files.writeString(new File(premium, "plugin.yml").toPath(), Files.readString(new File("target/classes/plugin.yml").toPath())
                    .replace("name: PhoenixDuelsLite", "name: PhoenixDuels"));

            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            StandInServer server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
            server.loadPlugin(premium);
            server.enablePlugins();
            for (int tick = 0; tick < 200 && BukkitPlatform.getInstance().getLicenseState() != BukkitPlatform.LicenseState.SAFE_MODE; tick++)
                server.tick(1);

            assertEquals(BukkitPlatform.LicenseState.SAFE_MODE, BukkitPlatform.getInstance().getLicenseState());
            String console = printed.toString(StandardCharsets.UTF_8);
            assertTrue(console.contains("License problem: the license key in config.yml does not exist"), console);
            assertTrue(console.contains("limited mode"), console);
            server.disablePlugins();
        } finally {
            System.clearProperty(NorsaVoAPI.API_URL_PROPERTY);
        }
    }
}
