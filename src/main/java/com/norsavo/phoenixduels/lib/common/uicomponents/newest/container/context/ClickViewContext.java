/*
 * Bundles a click in an open view with its ContainerView: getters read from the
 * InventoryClickEvent, the viewer comes from the view, and the setters write straight into the
 * event, so cancelling or swapping items here changes the click itself.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A click in an open view, over the server's click event.
 */
public class ClickViewContext {
    private final ContainerView containerView;
    private final InventoryClickEvent event;

    public ClickViewContext(ContainerView containerView, InventoryClickEvent event) {
        this.containerView = containerView;
        this.event = event;
    }

    public ContainerView getContainerView() {
        return containerView;
    }

    /**
     * Taken from the view, not from the event's clicking entity.
     */
    public Player getViewer() {
        return containerView.getViewer();
    }

    /**
     * A raw slot counts across the whole window, top inventory first, then the player's own.
     */
    public int getRawSlot() {
        return event.getRawSlot();
    }

    public ClickType getClick() {
        return event.getClick();
    }

    public InventoryAction getAction() {
        return event.getAction();
    }

    /**
     * Shift-left clicks count as left clicks, as ClickType reports them.
     */
    public boolean isLeftClick() {
        return event.getClick().isLeftClick();
    }

    public boolean isRightClick() {
        return event.getClick().isRightClick();
    }

    public boolean isShiftClick() {
        return event.getClick().isShiftClick();
    }

    /**
     * Bukkit returns null here when the click falls outside the window.
     */
    public Inventory getClickedInventory() {
        return event.getClickedInventory();
    }

    public ItemStack getCurrentItem() {
        return event.getCurrentItem();
    }

    public void setCurrentItem(ItemStack item) {
        event.setCurrentItem(item);
    }

    public ItemStack getCursor() {
        return event.getCursor();
    }

    public void setCursor(ItemStack item) {
        event.setCursor(item);
    }

    public boolean isCancelled() {
        return event.isCancelled();
    }

    public void setCancelled(boolean cancelled) {
        event.setCancelled(cancelled);
    }
}
