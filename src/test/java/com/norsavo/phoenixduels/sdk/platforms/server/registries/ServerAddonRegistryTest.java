package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Add-on jars for the tests of the add-on gate.
 */
public class ServerAddonRegistryTest {

    /**
     * An empty add-on for the jar to name as its main class; the test class path holds it.
     */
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
            // Class.getName gives the binary name, with $ before a nested class such as
            // SampleAddon.
            jar.write(("name: " + addonName + "\nversion: 1.0\nmain: " + main.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            jar.closeEntry();
        }
    }
}
