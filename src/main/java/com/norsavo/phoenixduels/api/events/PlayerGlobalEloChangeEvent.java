package com.norsavo.phoenixduels.api.events;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event called when a player's global ELO changes.
 */
@Getter
public class PlayerGlobalEloChangeEvent extends Event {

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
     * Both values are taken as given, with no range or ordering check.
     */
    private final int oldElo, newElo;

    public PlayerGlobalEloChangeEvent(OfflinePlayer player, int oldElo, int newElo) {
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

    /**
     * Explicitly call this event on the Bukkit event bus.
     */
    public void callEvent() {
        // Goes straight to Bukkit because this event carries no match and does not extend
        // MatchEvent.
        Bukkit.getPluginManager().callEvent(this);
    }
}
