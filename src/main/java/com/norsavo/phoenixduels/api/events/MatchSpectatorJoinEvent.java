package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Event triggered when a player joins a match as a spectator.
 */
public class MatchSpectatorJoinEvent extends MatchPlayerEvent {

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
     * Shares MatchPlayerEvent with participant events, so getPlayer returns the spectator.
     */
    public MatchSpectatorJoinEvent(Match match, Player player) {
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
