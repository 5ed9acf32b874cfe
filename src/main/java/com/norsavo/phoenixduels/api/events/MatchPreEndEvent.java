/*
 * Bukkit event fired before a match ends; it carries only the match, cannot be cancelled, and
 * keeps one static handler list shared by every instance.
 */
package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import org.bukkit.event.HandlerList;

/**
 * Event triggered before a match actually ends.
 */
public class MatchPreEndEvent extends MatchEvent {

    /*
     *
     * Constructor and Variables
     *
     */

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Bukkit finds this static method by reflection when listeners register, so it must return the
     * same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * A null match throws NullPointerException in the superclass constructor.
     */
    public MatchPreEndEvent(Match match) {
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
