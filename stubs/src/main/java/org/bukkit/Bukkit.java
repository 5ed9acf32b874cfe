// Stand-in for the Bukkit API's Bukkit: static access to the running (stand-in) server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import java.util.Collection;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Accepts a server at any time, even replacing one already set or setting null, whereas
     * Bukkit.setServer throws once a server is already set.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Player getPlayer(UUID uniqueId) {
        return server.getPlayer(uniqueId);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        return server.getOfflinePlayer(uniqueId);
    }

    /** A new profile of a player by id and name (one of them may be null). */
    public static org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return server.createPlayerProfile(uniqueId, name);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static org.bukkit.scheduler.BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static org.bukkit.command.CommandMap getCommandMap() {
        return server.getCommandMap();
    }

    public static org.bukkit.command.PluginCommand getPluginCommand(String name) {
        return server.getPluginCommand(name);
    }

    public static org.bukkit.command.ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static boolean dispatchCommand(org.bukkit.command.CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static org.bukkit.plugin.ServicesManager getServicesManager() {
        return server.getServicesManager();
    }

    public static java.util.Collection<? extends org.bukkit.entity.Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static org.bukkit.block.data.BlockData createBlockData(Material material) {
        return server.createBlockData(material);
    }

    /**
     * @throws IllegalArgumentException when the text is no valid block data
     */
    public static org.bukkit.block.data.BlockData createBlockData(String data) {
        return server.createBlockData(data);
    }

    public static org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags) {
        return server.createBossBar(title, color, style, flags);
    }

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    public static String getVersion() {
        return server.getVersion();
    }

    public static <T extends Keyed> Registry<T> getRegistry(Class<T> type) {
        return server.getRegistry(type);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static int broadcastMessage(String message) {
        return server.broadcastMessage(message);
    }

    public static java.util.logging.Logger getLogger() {
        return server.getLogger();
    }

    public static String getMotd() {
        return server.getMotd();
    }

    public static String getName() {
        return server.getName();
    }

    public static java.util.List<World> getWorlds() {
        return server.getWorlds();
    }

    public static org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }

    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }
}
