package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.HandlerList;

/**
 * Event triggered when a player's ELO changes during a match.
 * This event provides information about the player whose ELO has changed
 * and the old and new ELO values.
 */
@Getter
public class MatchPlayerChangeEloEvent extends MatchEvent {

    /*
     *
     * Constructor and Variables
     *
     */

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final OfflinePlayer player;
    /**
     * Plain ints, so the change is newElo minus oldElo; for example 1200 to 1185 gives minus 15.
     */
    private final int oldElo, newElo;

    /**
     * The player is an OfflinePlayer, so this can be raised for someone who is no longer online.
     */
    public MatchPlayerChangeEloEvent(Match match, OfflinePlayer player, int oldElo, int newElo) {
        super(match);
        this.player = player;
        this.oldElo = oldElo;
        this.newElo = newElo;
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
