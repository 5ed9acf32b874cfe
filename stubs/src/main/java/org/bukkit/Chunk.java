// Stand-in for the Bukkit API's Chunk: a 16 x 16 column of a world.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    /** The entities whose location lies in this chunk. */
    Entity[] getEntities();
}
