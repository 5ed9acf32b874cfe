// Stand-in for the Bukkit API's Server: what the server offers through Bukkit's static methods.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Player getPlayer(UUID uniqueId);

    OfflinePlayer getOfflinePlayer(UUID uniqueId);

    PluginManager getPluginManager();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    World getWorld(String name);
}
