// Stand-in for the Bukkit API's World: a named world of blocks and entities.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    List<Player> getPlayers();

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    Item dropItemNaturally(Location location, ItemStack item);


    org.bukkit.block.Block getBlockAt(int x, int y, int z);
}
