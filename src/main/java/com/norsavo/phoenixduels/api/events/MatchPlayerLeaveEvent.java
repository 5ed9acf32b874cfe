package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Event triggered when a player leaves a match.
 * This event provides information about the player who left,
 * and whether they were a guest or a participant.
 */
@Getter
public class MatchPlayerLeaveEvent extends MatchPlayerEvent {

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
     * True when the leaving player was a guest, false when they were a participant; it is not
     * final but has no setter.
     */
    private boolean guest;

    public MatchPlayerLeaveEvent(Match match, Player player, boolean guest) {
        super(match, player);
        this.guest = guest;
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
