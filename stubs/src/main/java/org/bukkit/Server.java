// Stand-in for the Bukkit API's Server: what the server offers through Bukkit's static methods.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Server {
    Player getPlayer(UUID uniqueId);

    OfflinePlayer getOfflinePlayer(UUID uniqueId);

    org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name);

    PluginManager getPluginManager();

    org.bukkit.scheduler.BukkitScheduler getScheduler();

    boolean isPrimaryThread();

    org.bukkit.command.CommandMap getCommandMap();

    org.bukkit.command.PluginCommand getPluginCommand(String name);

    org.bukkit.command.ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(org.bukkit.command.CommandSender sender, String commandLine);

    org.bukkit.plugin.ServicesManager getServicesManager();

    java.util.Collection<? extends org.bukkit.entity.Player> getOnlinePlayers();

    org.bukkit.block.data.BlockData createBlockData(Material material);

    org.bukkit.block.data.BlockData createBlockData(String data);

    org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style, org.bukkit.boss.BarFlag... flags);

    World getWorld(String name);


    /** The API version, e.g. "1.21.1-R0.1-SNAPSHOT". */
    String getBukkitVersion();

    /** The server software's version text, naming the game version, e.g. "... (MC: 1.21.1)". */
    String getVersion();

    <T extends Keyed> Registry<T> getRegistry(Class<T> type);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Player getPlayer(String name);

    /** Sends the message to every online player and the console; the number of players reached. */
    int broadcastMessage(String message);

    java.util.logging.Logger getLogger();

    String getMotd();

    /** The server software's name. */
    String getName();

    java.util.List<World> getWorlds();

    org.bukkit.scoreboard.ScoreboardManager getScoreboardManager();

    int getMaxPlayers();

    /** Whether players are checked against the account servers. */
    boolean getOnlineMode();
}
