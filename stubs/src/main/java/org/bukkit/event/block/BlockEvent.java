// Stand-in for the Bukkit API's BlockEvent: an event about a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    private Block block;

    public BlockEvent(Block block) {
        super();
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
