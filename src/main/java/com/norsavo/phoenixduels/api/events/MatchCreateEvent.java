package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Event called when a new match is being created.
 * Can be cancelled to prevent creation.
 */
@Setter
public class MatchCreateEvent extends MatchEvent implements Cancellable {

    /*
     *
     * Constructor and Variables
     *
     */

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Bukkit finds the handler list through this static method by reflection, so it must stay
     * static and return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * Lombok generates isCancelled here and the class-level setter supplies setCancelled, which
     * together satisfy Cancellable.
     */
    @Getter
    private boolean cancelled;

    public MatchCreateEvent(Match match) {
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
