package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.AddonRefusedException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServerAddonRegistryTest {

    @TempDir
    Path dataFolder;

    public static class SampleAddon extends Addon {
    }

    /**
     * Writes an add-on jar into the data folder's add-ons folder: its addon.yml names the main
     * class, which the test's class path holds.
     */
    public static void writeAddonJar(File dataFolder, String jarName, String addonName, Class<?> main) throws Exception {
        File folder = new File(dataFolder, ServerAddonRegistry.FOLDER);
        folder.mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, jarName)))) {
            jar.putNextEntry(new ZipEntry("addon.yml"));
            jar.write(("name: " + addonName + "\nversion: 1.0\nmain: " + main.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            jar.closeEntry();
        }
    }

    @Test
    void everyAddonPassesTheGateBeforeItLoads() throws Exception {
        writeAddonJar(dataFolder.toFile(), "a.jar", "Paid", SampleAddon.class);
        writeAddonJar(dataFolder.toFile(), "b.jar", "Free", SampleAddon.class);
        ServerAddonRegistry registry = new TestServerPlugin(dataFolder.toFile()).getAddonRegistry();
        List<String> gated = new ArrayList<>();
        registry.setGate((name, mainClass) -> {
            gated.add(name + "=" + mainClass.getSimpleName());
            if (name.equals("Paid")) throw new AddonRefusedException();
        });

        registry.initializeAddons();
        registry.loadAddons();

        assertEquals(List.of("Paid=SampleAddon", "Free=SampleAddon"), gated);
        assertFalse(registry.getAddonsLookupMap().containsKey("Paid"));
        assertTrue(registry.isAddonEnabled("Free"));

        registry.disableAddons();
        assertFalse(registry.isAddonEnabled("Free"));
        assertTrue(registry.getLoadedAddons().containsKey("Free"));
    }
}
