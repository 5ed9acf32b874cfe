// Stand-in for the Bukkit API's BlockDisplay: a display showing a block.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    void setBlock(BlockData block);
}
