package com.norsavo.phoenixduels;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.Main;
import standin.server.StandInServer;

/**
 * The built plug-in started once in the stand-in server, as the server starts it, for every test
 * of this JVM (the plug-in keeps static state, so it starts only once). Tests talk to it through
 * console lines and read what was printed since their last line.
 */
public final class StandInRun {
    /**
     * There is one run per JVM. It is made lazily in get, under the class lock.
     */
    private static StandInRun instance;

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;
    private final Main console;
    private final File folder;
    /**
     * mark is the length of the output when the last lines call began.
     */
    private int mark;

    private StandInRun() throws Exception {
        folder = Files.createTempDirectory("stand-in-server").toFile();
        server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
        // The vendor's services are the stand-in's, as in the console program.
        Main.startVendor(server);
        Main.pointDashboard(server.loadPlugin(new File("target/classes")));
        server.enablePlugins();
        console = new Main(server);
    }

    /**
     * The started plug-in; its server and API instance are put back in place, since other tests
     * set their own.
     */
    public static synchronized StandInRun get() throws Exception {
        if (instance == null) instance = new StandInRun();
        // Both are set again on every call, not only the first, because other tests replace them
        // with their own.
        org.bukkit.Bukkit.setServer(instance.server);
        com.norsavo.phoenixduels.api.PhoenixDuelsAPI.setPluginInstance(PhoenixDuels.getInstance());
        return instance;
    }

    /**
     * Everything printed since the server started.
     */
    public String all() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs console lines and returns what was printed while they ran.
     */
    public String lines(String... lines) {
        // printed only grows, so the text after mark is what these lines printed. It also includes
        // anything other threads printed meanwhile.
        mark = all().length();
        for (String line : lines) console.handle(line);
        return all().substring(mark);
    }

    public StandInServer server() {
        return server;
    }

    public File pluginFolder() {
        // The folder follows the plugin.yml name, so it differs between the Lite and Premium
        // editions.
        return new File(folder, "plugins/" + PhoenixDuels.getInstance().getOriginal().getName());
    }

    /**
     * An admin sets up the playable map Arena1 through the editor, as the duel test shows it:
     * regions, one spawn per team, its template, and the Classic mode allowed on it.
     */
    public String setUpArena() {
        String printed = lines("join admin", "op admin", "tick 20",
                "admin /phoenixduels createmap Arena1",
                // The first call shows the free edition's welcome book, the second opens the editor.
                "admin /phoenixduels editor", "admin /phoenixduels editor",
                // Maps > the new map > Free Mode.
                "click admin 10", "click admin 10", "click admin 11",
                // Universal and battle regions by their corners, then one spawn per team.
                "tp admin world 0 60 0", "click admin 10", "tp admin world 60 120 60", "click admin 10",
                "tp admin world 5 64 5", "click admin 19", "tp admin world 55 100 55", "click admin 19",
                "click admin 12", "tp admin world 10 64 10", "click admin 13", "click admin 9",
                "click admin 21", "tp admin world 40 64 40", "click admin 13", "click admin 9",
                // Create the template, then allow the Classic mode on the map (the selector lists
                // the modes in an order of their own on a first start).
                "click admin 41", "click admin 20", "click admin 10");
        // The slot is looked up only once the selector is open, since the order of modes varies.
        // If Classic is missing, slotOf gives -1 and that slot is clicked.
        return printed + lines("click admin " + slotOf("admin", "Classic"), "close admin");
    }

    /**
     * The slot of the player's open menu whose item's name contains the text, or -1.
     */
    public int slotOf(String player, String name) {
        org.bukkit.inventory.InventoryView view = server.getPlayer(player).getOpenInventory();
        // Only the top inventory is searched, so items in the player's own inventory never match.
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            org.bukkit.inventory.ItemStack item = view.getItem(slot);
            if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    && item.getItemMeta().getDisplayName().contains(name)) return slot;
        }
        return -1;
    }

    /**
     * Stops the server as `stop` does (the plug-in's onDisable), then starts the plug-in again on
     * the same folder in a new JVM, as a restart does (its static state, such as the translations,
     * is set once per JVM), runs the lines and `stop` there, and returns what it printed. The run
     * is over: call this last.
     */
    public String restartAndRun(String... lines) throws Exception {
        // onDisable runs first so the plug-in's data is in the folder before the second JVM reads
        // it.
        server.disablePlugins();
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dstandin.plugins=" + System.getProperty("standin.plugins", ""),
                Main.class.getName(), "target/classes", folder.getPath()).redirectErrorStream(true).start();
        // Closing the writer ends the child's input after `stop`.
        try (java.io.Writer in = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\nstop\n");
        }
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}
