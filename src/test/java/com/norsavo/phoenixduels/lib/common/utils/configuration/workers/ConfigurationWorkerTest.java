/*
 * Checks that ConfigurationWorker writes a Configuration's annotated fields to a YAML file and
 * reads them back into a fresh instance, with the plugin's data folder in a per-test temporary
 * directory. Bukkit's static server is swapped for a proxy before each test so that a saved
 * Location's world can be found again by name. Further tests cover copying a resource from the
 * plugin jar when the target file is absent, fifty queued asynchronous saves flushed by close, and
 * a file whose YAML cannot be parsed.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.TestPlugin;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationWorkerTest {
    /**
     * JUnit gives each test a new empty directory, so files from one test never reach another.
     */
    @TempDir
    Path folder;
    private TestPlugin plugin;
    /**
     * The proxy compares and hashes by identity; every other call returns the string "arena", so
     * getName gives "arena", but a method with a non-String return type would throw
     * ClassCastException.
     */
    private final World arena = (World) Proxy.newProxyInstance(World.class.getClassLoader(), new Class<?>[]{World.class},
            (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "arena");

    enum Shape { ROUND, SQUARE }

    /**
     * A nested object inside the configuration, whose label field is stored under a path other
     * than its field name.
     */
    static class Point {
        @ConfigField
        int x;
        @ConfigField(path = "label.text")
        String label = "none";

        Point() {
        }

        Point(int x, String label) {
            this.x = x;
            this.label = label;
        }
    }

    /**
     * Nearly every default here differs from the value the tests save, so a field the worker skips
     * fails an assertion.
     */
    static class Sample extends Configuration {
        @ConfigField
        ComplexMaterial icon = new ComplexMaterial(Material.STONE);
        @ConfigField
        SlotCompound slots = new SlotCompound(0);
        @ConfigField
        ItemStack item = new ItemStack(Material.AIR);
        /**
         * No default: it stays null until a value is read.
         */
        @ConfigField
        Location spawn;
        @ConfigField
        Shape shape = Shape.ROUND;
        @ConfigField
        EnumSet<Shape> shapes = EnumSet.noneOf(Shape.class);
        @ConfigField
        Map<String, Integer> limits = new LinkedHashMap<>();
        @ConfigField
        Point origin = new Point();
        @ConfigField
        List<Point> points = new ArrayList<>();
        @ConfigField(path = "counter")
        int counter;
        /**
         * The primitive char and the boxed Character are checked separately.
         */
        @ConfigField
        char mark = '-';
        @ConfigField
        Character symbol = '-';
    }

    @BeforeEach
    void start() {
        plugin = new TestPlugin(folder.toFile());
        // getWorld("arena") returns the proxied world; any other call, or any other world name,
        // returns null.
        Bukkit.setServer((Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[]{Server.class},
                (proxy, method, args) -> method.getName().equals("getWorld") && "arena".equals(args[0]) ? arena : null));
    }

    @AfterEach
    void stop() {
        // Clearing the static server keeps the proxy from leaking into later tests.
        Bukkit.setServer(null);
    }

    @Test
    void adaptedTypesNestedObjectsListsMapsAndEnumsRoundTrip() throws Exception {
        Sample saved = new Sample();
        saved.icon = new ComplexMaterial(Material.PLAYER_HEAD, "dGV4dHVyZQ==");
        // The file check below expects "10-12,19-21": two runs of three slots, the second one nine
        // slots after the first.
        saved.slots = SlotCompound.fromGrid(10, 2, 3);
        saved.item = new ItemStack(Material.DIAMOND_SWORD, 3);
        saved.spawn = new Location(arena, 1.5, 64, -2, 90f, 10f);
        saved.shape = Shape.SQUARE;
        saved.shapes = EnumSet.of(Shape.ROUND, Shape.SQUARE);
        saved.limits.put("wins", 5);
        saved.origin = new Point(7, "home");
        saved.points.add(new Point(1, "a"));
        saved.points.add(new Point(2, "b"));
        saved.mark = 'x';
        saved.symbol = 'y';
        new ConfigurationWorker(plugin, saved, "sample.yml").save();

        Sample read = new Sample();
        new ConfigurationWorker(plugin, read, "sample.yml").validate();

        assertEquals(saved.icon, read.icon);
        // Reads the raw saved line, drops the seven characters of "slots: " and strips any quotes
        // the YAML writer put around the value.
        assertEquals("10-12,19-21", Files.readAllLines(folder.resolve("sample.yml")).stream()
                .filter(line -> line.startsWith("slots:")).findFirst().orElseThrow().substring(7).replace("'", ""));
        assertEquals(saved.slots, read.slots);
        assertEquals(Material.DIAMOND_SWORD, read.item.getType());
        assertEquals(3, read.item.getAmount());
        assertEquals(saved.spawn, read.spawn);
        assertSame(arena, read.spawn.getWorld());
        assertEquals(Shape.SQUARE, read.shape);
        assertEquals(saved.shapes, read.shapes);
        assertEquals(saved.limits, read.limits);
        assertEquals("home", read.origin.label);
        assertEquals(7, read.origin.x);
        assertEquals(2, read.points.size());
        assertEquals("b", read.points.get(1).label);
        assertEquals('x', read.mark);
        assertEquals('y', read.symbol);
        // An empty log shows that reading the file raised no warning.
        assertTrue(plugin.logged.isEmpty(), plugin.logged.toString());
    }

    @Test
    void anItemStacksNameLoreAndEnchantmentsRoundTrip() throws Exception {
        Sample saved = new Sample();
        saved.item = new ItemStack(Material.DIAMOND_SWORD, 2);
        ItemMeta meta = saved.item.getItemMeta();
        meta.setDisplayName("&bBlade");
        meta.setLore(List.of("&7First", "&7Second"));
        meta.addEnchant(Enchantment.SHARPNESS, 5, false);
        saved.item.setItemMeta(meta);
        new ConfigurationWorker(plugin, saved, "item.yml").save();

        Sample read = new Sample();
        new ConfigurationWorker(plugin, read, "item.yml").validate();

        assertEquals(saved.item, read.item);
        assertTrue(plugin.logged.isEmpty(), plugin.logged.toString());
    }

    @Test
    void aMissingTargetStartsFromTheSourceInThePluginsJar() throws Exception {
        // Stands in for a file packed in the plugin's jar; nothing exists yet in the data folder.
        plugin.resources.put("sample.yml", "counter: 7\nshape: SQUARE\n");
        Sample sample = new Sample();

        // With "samples/first.yml" missing, validate fills the fields from the "sample.yml"
        // resource.
        new ConfigurationWorker(plugin, sample, "sample.yml", "samples/first.yml").validate();

        assertEquals(7, sample.counter);
        assertEquals(Shape.SQUARE, sample.shape);
        Sample read = new Sample();
        // With no source given, load can only pass if validate wrote the target file.
        new ConfigurationWorker(plugin, read, null, "samples/first.yml").load();
        assertEquals(7, read.counter);
        assertEquals(Shape.SQUARE, read.shape);
    }

    @Test
    void queuedSavesAreWrittenInOrderAndCloseFlushesThem() throws Exception {
        Sample sample = new Sample();
        ConfigurationWorker worker = new ConfigurationWorker(plugin, sample, "queued.yml");
        AsyncQueueMultiWorker files = new AsyncQueueMultiWorker(plugin);
        // Each save queues the same worker after the counter changes; if saves ran out of order,
        // an earlier value could be written last.
        for (int i = 1; i <= 50; i++) {
            sample.counter = i;
            files.queueSave(worker);
        }
        // close must wait for the queue to finish, or the file read next could be missing or hold
        // an older counter.
        files.close();

        Sample read = new Sample();
        new ConfigurationWorker(plugin, read, "queued.yml").load();
        assertEquals(50, read.counter);
    }

    @Test
    void anUnreadableFileFailsTheValidationAndIsLeftAsItIs() throws Exception {
        Path file = folder.resolve("broken.yml");
        // The flow list is never closed, so the YAML parser rejects the file.
        Files.writeString(file, "counter: [1, 2\n");

        // The exception message must name the file that failed.
        ErrorException error = assertThrows(ErrorException.class, () -> new ConfigurationWorker(plugin, new Sample(), "broken.yml").validate());

        assertTrue(error.getMessage().contains("broken.yml"), error.getMessage());
        // The file is not overwritten with defaults after the failed read.
        assertEquals("counter: [1, 2\n", Files.readString(file));
    }
}
