package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Event called when a match is about to start.
 * Can be cancelled to prevent the match from starting.
 */
@Setter
public class MatchStartEvent extends MatchEvent implements Cancellable {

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
     * The same Lombok pairing as in MatchCreateEvent meets the Cancellable contract.
     */
    @Getter
    private boolean cancelled;

    public MatchStartEvent(Match match) {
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
}
