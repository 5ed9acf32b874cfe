package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Event that is triggered before a match is started.
 * This class allows for the cancellation of the match start event and provides a reason for cancellation.
 */
@Getter
public class MatchPreStartEvent extends MatchEvent implements Cancellable {

    /*
     *
     * Constructor and Variables
     *
     */

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * The reason doubles as the cancel flag: null means not cancelled, and any non-null value
     * means cancelled.
     */
    private String cancelledReason;

    public MatchPreStartEvent(Match match) {
        super(match);
    }

    /*
     *
     * Internal Methods
     *
     */

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Checks if the match start event is cancelled.
     *
     * @return true if the match start event is cancelled, false otherwise.
     */
    @Override
    public boolean isCancelled() {
        // An empty string still counts as cancelled, since only null means not cancelled.
        return cancelledReason != null;
    }

    /**
     * Sets the cancellation status of the match start event.
     * If set to true, the default cancellation reason will be applied.
     *
     * @param cancel true to cancel the match start event, false otherwise.
     */
    @Override
    public void setCancelled(boolean cancel) {
        // Passing false clears any custom reason set earlier, and passing true overwrites it with
        // the default text.
        this.cancelledReason = cancel ? "MatchPreStartEvent cancelled" : null; // Default reason
    }

    /**
     * Sets the cancellation reason for the match start event.
     *
     * @param reason The reason for cancelling the match start event.
     */
    public void setCancelledReason(String reason) {
        this.cancelledReason = reason;
    }
}
