// Stand-in for the Bukkit API's PlayerStatisticIncrementEvent: a player statistic goes up.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerStatisticIncrementEvent extends PlayerEvent implements Cancellable {

    /**
     * Takes no statistic or values, which Bukkit's constructor requires.
     */
    public PlayerStatisticIncrementEvent(Player player) {
        super(player);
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
