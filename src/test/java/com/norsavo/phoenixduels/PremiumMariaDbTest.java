/*
 * Checks that the Premium edition, given a config.yml that names a MariaDB database, writes a
 * player's rating there. It starts through PremiumLicenceTest.startPremium, sets a rating by admin
 * command, disables the plug-in, and then reads the row back over JDBC.
 */
package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Main;
import standin.server.StandInServer;
import standin.vendor.LicenseServerStandIn;
import standin.vendor.VendorServiceStandIn;

/**
 * The Premium edition with database.type mariadb keeps its players in MariaDB, which .ci/run
 * starts on this machine and names in PHOENIXDUELS_MARIADB_PORT.
 */
class PremiumMariaDbTest {

    @Test
    void premiumStoresItsPlayersInMariaDb(@TempDir File folder) throws Exception {
        String port = System.getenv("PHOENIXDUELS_MARIADB_PORT");
        // Without the port variable, JUnit skips the test instead of failing it.
        Assumptions.assumeTrue(port != null, "no MariaDB server was started for this run");
        // The nanoTime suffix gives each run a database name of its own, so a row left by an
        // earlier run is not read back.
        String name = "phoenixduels_test_" + System.nanoTime();
        File dataFolder = new File(folder, "plugins/PhoenixDuels");
        dataFolder.mkdirs();
        Files.writeString(new File(dataFolder, "config.yml").toPath(),
                "database:\n  type: mariadb\n  address: 127.0.0.1\n  port: " + port + "\n  name: " + name + "\n");

        try (VendorServiceStandIn licence = VendorServiceStandIn.start(0, LicenseServerStandIn.KEY_NOT_FOUND, System.out::println)) {
            System.setProperty(NorsaVoAPI.API_URL_PROPERTY, licence.getBaseUrl());
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            StandInServer server = PremiumLicenceTest.startPremium(folder, printed);
            Main main = new Main(server);
            for (String line : new String[] {"join admin", "op admin", "join mariaPlayer", "tick 20",
                    "admin /phoenixduels setrating mariaPlayer Classic 1234", "tick 20"})
                main.handle(line);
            server.disablePlugins();
            // Checked after the disable, so the buffer holds everything printed during the run.
            assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Initializing mariadb database provider"));
        } finally {
            System.clearProperty(NorsaVoAPI.API_URL_PROPERTY);
        }

        // The connection opens on the same port and database name that were written into
        // config.yml.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/" + name, "phoenixuser", "phoenixpassword");
             PreparedStatement query = connection.prepareStatement("SELECT Score FROM ranking_score_table WHERE PlayerName = ? AND ArenaModeId = ?")) {
            query.setString(1, "mariaPlayer");
            // The test expects the mode id "classic" in lower case, though the command named
            // Classic.
            query.setString(2, "classic");
            ResultSet score = query.executeQuery();
            // next() must find a row before getInt reads it; 1234 is the rating the admin set
            // above.
            assertTrue(score.next());
            assertEquals(1234, score.getInt(1));
        }
    }
}
