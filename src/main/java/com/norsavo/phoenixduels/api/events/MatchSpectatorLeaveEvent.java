package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Event triggered when a player leaves a match as a spectator.
 */
public class MatchSpectatorLeaveEvent extends MatchPlayerEvent {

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
     * Not cancellable; it only reports a spectator who has already been chosen to leave.
     */
    public MatchSpectatorLeaveEvent(Match match, Player player) {
        super(match, player);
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
