package com.norsavo.phoenixduels.lib.common.nms.interfaces.events;

import java.util.List;

import lombok.Getter;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A block (a bed or respawn anchor) explodes. Blocks removed from blockList are not destroyed; cancelling it destroys none.
 */
public class LegacyBlockExplodeEvent extends Event implements Cancellable {

    /**
     * One static list is shared by every instance, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Starts false, so the explosion goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    /**
     * The block that exploded.
     */
    @Getter
    private final Block block;
    private final List<Block> blocks;

    /**
     * @param blocks the blocks the explosion destroys; kept as given, so listeners change it
     */
    public LegacyBlockExplodeEvent(Block block, List<Block> blocks) {
        this.block = block;
        // The list is not copied. Removals by listeners are seen by whoever fired the event and
        // decide which blocks are destroyed.
        this.blocks = blocks;
    }

    /**
     * The blocks the explosion destroys, changeable.
     */
    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
