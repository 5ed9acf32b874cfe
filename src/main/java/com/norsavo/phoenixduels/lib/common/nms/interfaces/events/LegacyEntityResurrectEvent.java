/*
 * Holds the entity being saved and a cancelled flag that starts false and is changed only through
 * setCancelled. Both getHandlerList and getHandlers return the one static HANDLERS list, since
 * Bukkit looks up this class's listeners through it.
 */
package com.norsavo.phoenixduels.lib.common.nms.interfaces.events;

import lombok.Getter;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An entity about to die is saved by a totem of undying. Cancelling it lets the entity die.
 */
public class LegacyEntityResurrectEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;

    @Getter
    private final LivingEntity entity;

    public LegacyEntityResurrectEvent(LivingEntity entity) {
        this.entity = entity;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
