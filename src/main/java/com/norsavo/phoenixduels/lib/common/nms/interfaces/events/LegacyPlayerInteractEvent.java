package com.norsavo.phoenixduels.lib.common.nms.interfaces.events;

import lombok.Getter;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A player clicks with an item or on a block, fired by the version adapter once per hand that takes part. Cancelling it cancels the server's interaction.
 */
public class LegacyPlayerInteractEvent extends Event implements Cancellable {

    /**
     * One static list is shared by every instance, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Starts false, so the server's interaction goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    @Getter
    private final Player player;
    @Getter
    private final Action action;
    /**
     * The item used, or null for an empty hand.
     */
    @Getter
    private final ItemStack item;
    /**
     * The block clicked, or null when the player clicked the air.
     */
    @Getter
    private final Block clickedBlock;
    /**
     * The hand that interacted, or null for a physical interaction (stepping on a plate).
     */
    @Getter
    private final EquipmentSlot hand;

    /**
     * The same click can arrive twice, once per hand. Listeners that must act once should check
     * hand. item, clickedBlock and hand may each be null.
     */
    public LegacyPlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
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
