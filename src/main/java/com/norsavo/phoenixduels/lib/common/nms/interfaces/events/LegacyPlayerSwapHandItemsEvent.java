package com.norsavo.phoenixduels.lib.common.nms.interfaces.events;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * A player swaps the items of the main and off hand. Cancelling it leaves both hands as they were.
 */
public class LegacyPlayerSwapHandItemsEvent extends Event implements Cancellable {

    /**
     * One static list is shared by every instance, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Starts false, so the swap goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    @Getter
    private final Player player;
    /**
     * The item that goes to the main hand.
     */
    @Getter
    private final ItemStack mainHandItem;
    /**
     * The item that goes to the off hand.
     */
    @Getter
    private final ItemStack offHandItem;

    public LegacyPlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        this.player = player;
        // These are the items after the swap: mainHandItem is what was in the off hand.
        this.mainHandItem = mainHandItem;
        this.offHandItem = offHandItem;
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
