// Stand-in for the Bukkit API's PlayerInteractEvent: a player clicks with an item or on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private Action action;
    private ItemStack item;
    private Block clickedBlock;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        super(player);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }


    private org.bukkit.inventory.EquipmentSlot hand = org.bukkit.inventory.EquipmentSlot.HAND;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock, org.bukkit.block.BlockFace clickedFace, org.bukkit.inventory.EquipmentSlot hand) {
        this(player, action, item, clickedBlock);
        this.hand = hand;
    }

    /** The hand that interacted, or null for a physical interaction. */
    public org.bukkit.inventory.EquipmentSlot getHand() {
        return hand;
    }
}
