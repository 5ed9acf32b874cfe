package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Abstract base class for events related to a player in a match.
 * This class provides access to the player involved in the event,
 * allowing for easier handling of player-specific actions during a match.
 */
@Getter
public abstract class MatchPlayerEvent extends MatchEvent {

    /*
     *
     * Constructor and Variables
     *
     */

    private final Player player;

    /**
     * The player is stored without a null check, unlike the match in the parent constructor.
     */
    public MatchPlayerEvent(Match match, Player player) {
        super(match);
        this.player = player;
    }

}
