package com.norsavo.phoenixduels.api.events;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event called when a rematch window opens for a player,
 * carrying how long the window lasts in seconds.
 */
@Getter
public class RematchWindowEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Player player;
    /**
     * Stored in whole seconds with no check, so zero or a negative value passes through unchanged.
     */
    private final int durationSeconds;

    public RematchWindowEvent(Player player, int durationSeconds) {
        this.player = player;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Explicitly call this event on the Bukkit event bus.
     */
    public void callEvent() {
        // Bukkit runs listeners synchronously, so it should be called from the main server thread.
        Bukkit.getPluginManager().callEvent(this);
    }
}
