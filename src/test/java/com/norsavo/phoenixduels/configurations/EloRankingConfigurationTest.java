package com.norsavo.phoenixduels.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.lib.common.utils.configuration.TestPlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings files of the first start and their next reads, through elo.yml (SettingsConfiguration
 * still needs classes outside the build).
 */
class EloRankingConfigurationTest {
    @TempDir
    Path folder;
    private TestPlugin plugin;
    private File file;

    @BeforeEach
    void start() {
        plugin = new TestPlugin(folder.toFile());
        PhoenixDuelsAPI.setPluginInstance(plugin);
        file = folder.resolve("elo.yml").toFile();
    }

    private EloRankingConfiguration validate() throws Exception {
        EloRankingConfiguration configuration = (EloRankingConfiguration) new EloRankingConfiguration().init("elo.yml");
        configuration.getWorker().validate();
        return configuration;
    }

    @Test
    void firstStartWritesTheDefaultsAndAnEditedValueIsReadBack() throws Exception {
        validate();
        YamlConfiguration written = YamlConfiguration.loadConfiguration(file);
        assertEquals(32, written.get("k-factor"));
        assertEquals(3500, written.get("max-rating"));
        assertEquals(200, written.get("tolerance"));

        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("k-factor: 32", "k-factor: 40"));
        EloRankingConfiguration edited = validate();
        assertEquals(40, edited.getKFactor());
        assertEquals(500, edited.getDefaultRating());
    }

    @Test
    void aWrongValueKeepsTheDefaultAndIsReportedWithFileAndPath() throws Exception {
        Files.writeString(file.toPath(), "k-factor: lots\nmax-rating: 3000\n");

        EloRankingConfiguration configuration = validate();

        assertEquals(32, configuration.getKFactor());
        assertEquals(3000, configuration.getMaxRating());
        assertTrue(plugin.logged.stream().anyMatch(line -> line.startsWith("WARNING") && line.contains("elo.yml") && line.contains("\"k-factor\"")), plugin.logged.toString());
        // The user's wrong value stays for them to mend; the missing keys are completed.
        YamlConfiguration written = YamlConfiguration.loadConfiguration(file);
        assertEquals("lots", written.get("k-factor"));
        assertEquals(200, written.get("tolerance"));
    }
}
