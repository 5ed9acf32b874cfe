package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Event triggered when a player dies during a match.
 * This event provides information about the player who died,
 * the killer (if applicable), and allows for customization of the death message.
 */
@Getter
public class MatchPlayerDeathEvent extends MatchPlayerEvent {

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
     * Null when the death had no killing player; listeners must check before using it.
     */
    private final Player killer;

    /**
     * Starts null and stays null unless a listener sets it; each array element is a separate
     * message line.
     */
    @Setter private String[] deathMessage;

    public MatchPlayerDeathEvent(Match match, Player player, Player killer) {
        super(match, player);
        this.killer = killer;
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
