// Part of the stand-in server: the server itself. It loads a plug-in jar the way the server does
// (plugin.yml, the main class's no-argument constructor, onLoad, onEnable, onDisable on stop),
// keeps the online players and the worlds, and dispatches events.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
    private final File directory;
    private final PrintStream out;
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private long lastTick;
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, StandInOfflinePlayer> known = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final StandInCommandMap commandMap = new StandInCommandMap();
    private final StandInConsole console = new StandInConsole(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final Thread primaryThread = Thread.currentThread();
    private final StandInScoreboard mainScoreboard = new StandInScoreboard();
    private final org.bukkit.scoreboard.ScoreboardManager scoreboardManager = new org.bukkit.scoreboard.ScoreboardManager() {
        @Override
        public org.bukkit.scoreboard.Scoreboard getMainScoreboard() {
            return mainScoreboard;
        }

        @Override
        public org.bukkit.scoreboard.Scoreboard getNewScoreboard() {
            return new StandInScoreboard();
        }
    };

    public StandInServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        worlds.put("world", new StandInWorld(this, "world"));
        Bukkit.setServer(this);
        writeBStatsConfig();
        if (Boolean.getBoolean("standin.vault") || java.util.Arrays.stream(System.getProperty("standin.plugins", "").split(","))
                .anyMatch(name -> name.trim().equalsIgnoreCase("Vault"))) addVault();
        loadStandInPlugins();
        bedrock.addPlugins(pluginManager, System.getProperty("standin.plugins"));
    }

    /**
     * Writes plugins/bStats/config.yml with the data sending switched off, before any plug-in
     * loads, as an owner would: the stand-in server sends no metrics.
     */
    private void writeBStatsConfig() {
        File config = new File(new File(new File(directory, "plugins"), "bStats"), "config.yml");
        try {
            ensureDirectory(config.getParentFile());
            java.nio.file.Files.write(config.toPath(), java.util.Arrays.asList(
                    "# bStats collects some data for plug-in authors; the stand-in server switches it off.",
                    "enabled: false",
                    "serverUuid: \"" + UUID.nameUUIDFromBytes(directory.getAbsolutePath().getBytes(StandardCharsets.UTF_8)) + "\"",
                    "logFailedRequests: false",
                    "logSentData: false",
                    "logResponseStatusText: false"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Cannot write " + config, e);
        }
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    /**
     * Loads a plug-in jar (or its classes folder): reads its plugin.yml, builds its main class with the no-argument
     * constructor and calls onLoad.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        PluginDescriptionFile description;
        if (jar.isDirectory()) {
            // A plug-in's classes folder, as a build leaves it.
            try (InputStream in = new java.io.FileInputStream(new File(jar, "plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        } else {
            // A jar without plugin.yml fails here with a NullPointerException; Bukkit throws
            // InvalidDescriptionException.
            try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        }
        // The parent is the server's loader alone, so a plug-in cannot see another plug-in's
        // classes, which Bukkit's plug-in class loaders allow.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin.prepare(description, new File(new File(directory, "plugins"), description.getName()));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        pluginManager.addPlugin(plugin);
        registerPluginCommands(plugin, description);
        plugin.onLoad();
        return plugin;
    }

    public void enablePlugins() {
        // Enabled in load order; Bukkit orders plug-ins by depend, softdepend and loadbefore in
        // plugin.yml.
        for (JavaPlugin plugin : plugins) plugin.setEnabled(true);
    }

    public void disablePlugins() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) {
            plugin.setEnabled(false);
            scheduler.cancelTasks(plugin);
        }
        scheduler.shutdown();
    }

    /**
     * Runs the given number of server ticks, at most 20 a second as a server does, so work the
     * plug-in does off the server thread has the time it would have.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            long wait = lastTick + 50 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            lastTick = System.currentTimeMillis();
            scheduler.tick();
            // A dead player's client asks to respawn on the next tick, after the plug-ins' tasks.
            for (StandInPlayer player : new ArrayList<>(online.values())) {
                if (player.isDead()) player.respawn();
            }
        }
    }

    public StandInScheduler getStandInScheduler() {
        return scheduler;
    }

    public StandInPlayer join(String name) {
        UUID uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // A player who was here before comes back as saved when they quit (see quit).
        StandInPlayer saved = quitPlayers.remove(uniqueId);
        StandInPlayer player = new StandInPlayer(this, uniqueId, name,
                saved != null ? saved.getLocation() : new Location(worlds.get("world"), 0.5, 64, 0.5));
        if (saved != null) player.loadSaved(saved);
        online.put(uniqueId, player);
        known.put(uniqueId, new StandInOfflinePlayer(this, uniqueId, name));
        // Only the join event is called; a server first calls AsyncPlayerPreLoginEvent and
        // PlayerLoginEvent, which can refuse the player.
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(StandInPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        online.remove(player.getUniqueId());
        player.setOnline(false);
        quitPlayers.put(player.getUniqueId(), player);
    }

    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public Collection<StandInPlayer> getOnlineStandInPlayers() {
        return Collections.unmodifiableCollection(online.values());
    }

    @Override
    public org.bukkit.World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Player getPlayer(UUID uniqueId) {
        return online.get(uniqueId);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        OfflinePlayer player = known.get(uniqueId);
        return player != null ? player : new StandInOfflinePlayer(this, uniqueId, null);
    }

    @Override
    public org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInPlayerProfile(uniqueId, name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void ensureDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create " + directory);
    }

    /**
     * Puts the commands that plugin.yml declares on the command map, as the plug-in's commands.
     */
    private void registerPluginCommands(JavaPlugin plugin, PluginDescriptionFile description) {
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            // Only aliases are read here; Bukkit also takes description, usage, permission and
            // permission-message from plugin.yml.
            org.bukkit.command.PluginCommand command = new org.bukkit.command.PluginCommand(entry.getKey(), plugin) { };
            Object aliases = entry.getValue().get("aliases");
            if (aliases instanceof List) {
                List<String> names = new ArrayList<>();
                for (Object alias : (List<?>) aliases) names.add(String.valueOf(alias));
                command.setAliases(names);
            } else if (aliases != null) {
                command.setAliases(Collections.singletonList(String.valueOf(aliases)));
            }
            commandMap.register(plugin.getName(), command);
        }
    }

    @Override
    public org.bukkit.scheduler.BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * The server thread is the one that built the server and runs the console and the ticks.
     */
    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public StandInCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public org.bukkit.command.PluginCommand getPluginCommand(String name) {
        org.bukkit.command.Command command = commandMap.getCommand(name);
        return command instanceof org.bukkit.command.PluginCommand ? (org.bukkit.command.PluginCommand) command : null;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(org.bukkit.command.CommandSender sender, String commandLine) {
        return commandMap.dispatch(sender, commandLine);
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(new ArrayList<>(online.values()));
    }

    @Override
    public org.bukkit.block.data.BlockData createBlockData(org.bukkit.Material material) {
        return new StandInBlockData(material, null);
    }

    @Override
    public org.bukkit.block.data.BlockData createBlockData(String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags) {
        // The flags are ignored here; Bukkit puts them on the bar.
        return new StandInBossBar(title, color, style);
    }

    /** The stand-in reports a 1.21.1 server. */
    @Override
    public String getBukkitVersion() {
        return "1.21.1-R0.1-SNAPSHOT";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21.1)";
    }

    /** The stand-in's registries are empty: it knows no trims. */
    @Override
    public <T extends org.bukkit.Keyed> org.bukkit.Registry<T> getRegistry(Class<T> type) {
        return new org.bukkit.Registry<T>() {
            @Override
            public T get(org.bukkit.NamespacedKey key) {
                return null;
            }

            @Override
            public java.util.Iterator<T> iterator() {
                return java.util.Collections.emptyIterator();
            }
        };
    }


    @Override
    public org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title) {
        // No size check here; Bukkit throws unless the size is a multiple of 9 from 9 to 54.
        return new StandInInventory(owner, size, title, org.bukkit.event.inventory.InventoryType.CHEST);
    }

    @Override
    public Player getPlayer(String name) {
        // Exact names only; Bukkit also matches a player whose name starts with the given text.
        return getPlayerExact(name);
    }

    /** Sends the message to every online player and prints it on the console. */
    @Override
    public int broadcastMessage(String message) {
        int reached = 0;
        for (StandInPlayer player : new ArrayList<>(online.values())) {
            player.sendMessage(message);
            reached++;
        }
        console.sendMessage(message);
        return reached;
    }

    @Override
    public java.util.logging.Logger getLogger() {
        return java.util.logging.Logger.getLogger("Minecraft");
    }

    @Override
    public String getMotd() {
        return "A Minecraft Server";
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public List<org.bukkit.World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** The world of that name, made (empty) when there is none yet. */
    public StandInWorld getOrCreateWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n));
    }

    @Override
    public org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public int getMaxPlayers() {
        // Fixed here; a server reads it from max-players in server.properties.
        return 20;
    }

    /** The stand-in runs in offline mode: player ids come from their names. */
    @Override
    public boolean getOnlineMode() {
        return false;
    }
    /**
     * Puts Vault with its economy on the server, first in line, so it is enabled before the
     * plug-ins that hook into it.
     */
    public StandInVault addVault() {
        try {
            PluginDescriptionFile description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(
                    ("name: Vault\nversion: '1.7.3'\nmain: " + StandInVault.class.getName()).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            JavaPlugin.prepare(description, new File(new File(directory, "plugins"), "Vault"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StandInVault vault = new StandInVault();
        plugins.add(0, vault);
        pluginManager.addPlugin(vault);
        return vault;
    }

    /**
     * Vault's stand-in when it is on the server, or null.
     */
    public StandInVault getVault() {
        return (StandInVault) getPluginManager().getPlugin("Vault");
    }

    /**
     * Puts the stand-in plug-ins named in the system property "standin.plugins" (comma separated:
     * PlaceholderAPI, WorldEdit; floodgate and Geyser-Spigot are put on by StandInBedrock) on the
     * server, before any other plug-in, as a server loads the plug-ins that others soft-depend on
     * first.
     */
    private void loadStandInPlugins() {
        for (String name : System.getProperty("standin.plugins", "").split(",")) {
            boolean placeholders = name.trim().equalsIgnoreCase("PlaceholderAPI");
            if (!placeholders && !name.trim().equalsIgnoreCase("WorldEdit")) continue;
            String yml = placeholders ? StandInPlaceholderAPI.PLUGIN_YML
                    : "name: WorldEdit\nversion: 7.3.0\nmain: com.sk89q.worldedit.bukkit.WorldEditPlugin";
            PluginDescriptionFile description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
            JavaPlugin.prepare(description, new File(new File(directory, "plugins"), description.getName()));
            JavaPlugin plugin = placeholders ? new StandInPlaceholderAPI() : new com.sk89q.worldedit.bukkit.WorldEditPlugin();
            plugins.add(plugin);
            pluginManager.addPlugin(plugin);
            registerPluginCommands(plugin, description);
            plugin.onLoad();
        }
    }

    /** Floodgate and Geyser, when the system property standin.plugins puts them on the server. */
    private final StandInBedrock bedrock = new StandInBedrock(this);

    public StandInBedrock getBedrock() {
        return bedrock;
    }

    /** Players who quit, as the server saved them, until they join again. */
    private final Map<UUID, StandInPlayer> quitPlayers = new java.util.concurrent.ConcurrentHashMap<>();
}
