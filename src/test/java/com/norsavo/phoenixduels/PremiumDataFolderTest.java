package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Main;

/**
 * What the Premium edition makes of the data folder it finds: the free edition's, cloned on an
 * upgrade, and an older version's, which goes through the manual migration. Each start is a server
 * start of its own (a JVM of its own, as the plug-in keeps static state), behind the refused
 * licence of the console program's licence stand-in.
 */
class PremiumDataFolderTest {

    @Test
    void anUpgradeFromFreeShowsThePlayersStatsAndPdReloadRechecksTheLicence(@TempDir File folder) throws Exception {
        // The first start runs the built free edition and gives alice data: rating 1200 in Classic
        // and 7 kills.
        String free = start(new File("target/classes"), folder, "join admin", "op admin", "join alice", "tick 20",
                "admin /phoenixduels setrating alice Classic 1200", "admin /phoenixduels set kills alice 7", "tick 20");
        assertTrue(free.contains("admin <- §aSet successfully."), free);

        // The second start runs the Premium name on the same folder, so it finds the free
        // edition's data to clone.
        String premium = start(premiumPlugin(folder), folder, "tick 100", "join admin", "op admin", "join alice",
                "tick 20", "alice /stats", "inv alice", "admin /pd reload", "tick 40");
        assertTrue(premium.contains("Cloned PhoenixDuelsLite's data folder"), premium);
        // Classic at 1200 and three modes at 500 average to 675.
        assertTrue(premium.contains("§fTotal Kills: §67") && premium.contains("§fGlobal Elo: §a675"), premium);
        assertTrue(premium.contains("admin <- §cThe licence is still not valid: the licence key was not found"), premium);
    }

    @Test
    void anOlderFolderWithPatch12GoesThroughTheManualMigration(@TempDir File folder) throws Exception {
        // The Premium edition's data folder, set up as an older version's folder that has patch 12
        // applied.
        File data = new File(folder, "plugins/PhoenixDuels");
        new File(data, "maps").mkdirs();
        Files.writeString(new File(data, "patchs.json").toPath(), "[12]");
        Files.writeString(new File(data, "config.yml").toPath(), "product-license: OLD-KEY\n");
        Files.writeString(new File(data, "maps/Old.yml").toPath(), "name: Old\n");
        File plugin = premiumPlugin(folder);

        // Without a marker file, the start stops and asks for manual migration.
        String stopped = start(plugin, folder, "tick 40");
        assertTrue(stopped.contains("This version requires manual migration of your previous data folder."), stopped);

        // This marker makes the next start rename the old folder.
        new File(data, ".start-migration").createNewFile();
        String moved = start(plugin, folder, "tick 40");
        assertTrue(moved.contains("Old Data folder renamed successfully to: PhoenixDuelsOld"), moved);
        assertEquals("[12]", Files.readString(new File(data, "patchs.json").toPath()));

        // This marker makes the next start finish the migration: maps are carried over and the old
        // licence key is not.
        new File(data, ".complete").createNewFile();
        String migrated = start(plugin, folder, "tick 100", "console /pd");
        assertTrue(migrated.contains("Migration completed successfully.") && migrated.contains("/pd reload"), migrated);
        assertTrue(new File(data, "maps/Old.yml").isFile());
        assertFalse(Files.readString(new File(data, "config.yml").toPath()).contains("OLD-KEY"));
        // The migration is over: the next start runs on.
        String next = start(plugin, folder, "tick 40");
        assertFalse(next.contains("Ongoing migration"), next);
    }

    /**
     * The built plug-in under the Premium name: its plugin.yml in a folder of its own.
     */
    private static File premiumPlugin(File folder) throws Exception {
        File premium = new File(folder, "premium-plugin");
        premium.mkdirs();
        // The folder holds only plugin.yml, with the name changed so the server loads it as
        // PhoenixDuels.
        Files.writeString(new File(premium, "plugin.yml").toPath(), Files.readString(new File("target/classes/plugin.yml").toPath())
                .replace("name: PhoenixDuelsLite", "name: PhoenixDuels"));
        return premium;
    }

    /**
     * Starts the stand-in server's console program with the plug-in on the folder, runs the lines
     * and stop, and returns what it printed.
     */
    private static String start(File plugin, File folder, String... lines) throws Exception {
        // stderr is merged into stdout, so errors appear in the returned text.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), plugin.getPath(), folder.getPath())
                .redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            // "stop" ends the server, which closes its output; without it, readAllBytes would wait
            // forever.
            in.write(String.join("\n", lines) + "\nstop\n");
        }
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}
