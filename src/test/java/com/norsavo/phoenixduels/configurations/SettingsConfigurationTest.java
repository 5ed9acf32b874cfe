/*
 * Reads the config.yml that the started plug-in wrote and checks its pool size against a fresh
 * SettingsConfiguration. The file is then rewritten twice, each time followed by validate() on the
 * configuration worker. A non-number must keep the default of 5 and log a message naming the file
 * and the key, while 9 must be taken as written. A finally block puts the original text back and
 * validates again, so later tests see the defaults.
 */
package com.norsavo.phoenixduels.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.BukkitPlatform;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.StandInRun;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * config.yml as the started plug-in writes it, and read again after an edit.
 */
class SettingsConfigurationTest {

    @Test
    void aFirstStartWritesTheDefaultsAnEditIsReadBackAndAWrongValueKeepsTheDefault() throws Exception {
        StandInRun run = StandInRun.get();
        File file = new File(run.pluginFolder(), "config.yml");
        String written = Files.readString(file.toPath());
        // A fresh SettingsConfiguration holds the default, so the file written on first start must
        // carry the same value.
        assertEquals(new SettingsConfiguration().getInternalPoolSize(),
                YamlConfiguration.loadConfiguration(file).get("performance.internal-pool-size"));

        List<String> logged = new CopyOnWriteArrayList<>();
        Logger logger = BukkitPlatform.getInstance().getLogger();
        // Only the messages are kept; flush and close have nothing to do.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            // Replace only works if the file holds exactly "internal-pool-size: 5". If it does
            // not, the text is unchanged and the next assertion fails.
            Files.writeString(file.toPath(), written.replace("internal-pool-size: 5", "internal-pool-size: lots"));
            BukkitPlatform.getInstance().getConfigurationWorker().validate();
            assertEquals(5, Duels.getConfiguration().getInternalPoolSize());
            assertTrue(logged.stream().anyMatch(line -> line.contains("config.yml") && line.contains("performance.internal-pool-size")), logged.toString());

            Files.writeString(file.toPath(), written.replace("internal-pool-size: 5", "internal-pool-size: 9"));
            BukkitPlatform.getInstance().getConfigurationWorker().validate();
            assertEquals(9, Duels.getConfiguration().getInternalPoolSize());
        } finally {
            // The handler is removed and the file restored even when an assertion above fails.
            logger.removeHandler(handler);
            Files.writeString(file.toPath(), written);
            BukkitPlatform.getInstance().getConfigurationWorker().validate();
        }
    }
}
