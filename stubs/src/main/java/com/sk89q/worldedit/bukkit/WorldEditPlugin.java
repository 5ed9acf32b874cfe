// Stand-in for WorldEdit's WorldEditPlugin: the WorldEdit plug-in on the server.
package com.sk89q.worldedit.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin {
    public BukkitPlayer wrapPlayer(Player player) {
        return new BukkitPlayer(player);
    }
}
