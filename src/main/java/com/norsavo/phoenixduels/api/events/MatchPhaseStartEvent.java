package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;
import com.norsavo.phoenixduels.api.match.MatchState;

import lombok.Getter;

import org.bukkit.event.HandlerList;

/**
 * Event triggered when a new phase starts in a match.
 * This event is useful for tracking state changes within a match.
 */
@Getter
public class MatchPhaseStartEvent extends MatchEvent {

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
     * Both states are stored unchecked, so oldState may equal newState or be null if the caller
     * passes that.
     */
    private final MatchState oldState;
    private final MatchState newState;

    /**
     * Order matters: the second state is the one being left and the third is the one being
     * entered.
     */
    public MatchPhaseStartEvent(Match match, MatchState oldState, MatchState newState) {
        super(match);
        this.oldState = oldState;
        this.newState = newState;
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
