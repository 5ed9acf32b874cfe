// Stand-in for the Bukkit API's InventoryDragEvent: a drag of the cursor item over slots of an open view.
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private Set<Integer> rawSlots;

    /**
     * Takes only raw slots; Bukkit takes both cursors, a right-drag flag and a slot-to-item map.
     */
    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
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
}
