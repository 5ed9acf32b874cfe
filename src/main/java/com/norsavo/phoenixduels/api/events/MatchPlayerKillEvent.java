package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Event triggered when a player kills another player in a match.
 * This event provides information about the player who made the kill
 * and the victim who was killed.
 */
@Getter
public class MatchPlayerKillEvent extends MatchPlayerEvent {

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
     * The killer is the inherited player; the victim is the one who died.
     */
    private final Player victim;

    public MatchPlayerKillEvent(Match match, Player player, Player victim) {
        super(match, player);
        this.victim = victim;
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
