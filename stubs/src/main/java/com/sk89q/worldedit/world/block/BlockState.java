// Stand-in for WorldEdit's BlockState: a block type with its properties, over the server's block data.
package com.sk89q.worldedit.world.block;

import org.bukkit.block.data.BlockData;

public final class BlockState {
    private final BlockData data;

    public BlockState(BlockData data) {
        this.data = data;
    }

    /** The server's block data this state stands for. */
    public BlockData getBlockData() {
        return data;
    }

    /** The state as text, e.g. "minecraft:oak_stairs[facing=north]". */
    public String getAsString() {
        return data.getAsString();
    }
}
