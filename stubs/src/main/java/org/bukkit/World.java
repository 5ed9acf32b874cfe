// Stand-in for the Bukkit API's World: a named world of blocks and entities.
package org.bukkit;

public interface World {
    String getName();

    org.bukkit.block.Block getBlockAt(int x, int y, int z);

    java.util.List<org.bukkit.entity.Player> getPlayers();
}
