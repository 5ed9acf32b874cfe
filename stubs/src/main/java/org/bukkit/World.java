// Stand-in for the Bukkit API's World: a named world of blocks and entities.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    org.bukkit.block.Block getBlockAt(int x, int y, int z);

    java.util.List<org.bukkit.entity.Player> getPlayers();

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    Item dropItemNaturally(Location location, ItemStack item);

    List<Entity> getEntities();

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Environment getEnvironment();

    Location getSpawnLocation();

    /** The entities within the distances (half the box's sides) of the location. */
    java.util.Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    /** A world's kind of place. */
    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
