package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;
import com.norsavo.phoenixduels.api.match.players.MatchPlayer;

import java.util.Set;

import lombok.Getter;

import org.bukkit.event.HandlerList;

/**
 * Event called when a match ends.
 * Contains the players still connected to the match.
 */
@Getter
public class MatchEndEvent extends MatchEvent {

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
     * Held as passed in, so the set seen by listeners is the caller's own instance.
     */
    private final Set<? extends MatchPlayer> connectedPlayers;

    /**
     * The wildcard type lets callers pass a set of any MatchPlayer subtype without copying it.
     */
    public MatchEndEvent(Match match, Set<? extends MatchPlayer> connectedPlayers) {
        super(match);
        this.connectedPlayers = connectedPlayers;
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
