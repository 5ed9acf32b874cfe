package com.norsavo.phoenixduels.lib.common.nms.interfaces.events;

import lombok.Getter;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An entity starts or stops gliding with an elytra. Cancelling it keeps the entity's gliding state.
 */
public class LegacyEntityToggleGlideEvent extends Event implements Cancellable {

    /**
     * One static list is shared by every instance, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Starts false, so the change in gliding goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    @Getter
    private final LivingEntity entity;
    /**
     * True when the entity starts gliding, false when it stops.
     */
    @Getter
    private final boolean gliding;

    public LegacyEntityToggleGlideEvent(LivingEntity entity, boolean gliding) {
        this.entity = entity;
        // Describes the requested change, not the state before it.
        this.gliding = gliding;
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
