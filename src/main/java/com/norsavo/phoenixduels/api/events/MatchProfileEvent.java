package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Represents a match event that is associated with a profile of the player state.
 */
@Getter
public abstract class MatchProfileEvent extends MatchEvent {
    /**
     * This keeps its own player field instead of extending MatchPlayerEvent, so the two bases are
     * not interchangeable in listeners.
     */
    private final Player player;

    public MatchProfileEvent(Match match, Player player) {
        super(match);
        this.player = player;
    }
}
