// Stand-in for the Bukkit API's EntityToggleGlideEvent: an entity starts or stops gliding with an elytra; cancelling it keeps the old state.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final boolean gliding;
    private boolean cancelled;

    public EntityToggleGlideEvent(LivingEntity entity, boolean gliding) {
        super(entity);
        this.gliding = gliding;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) super.getEntity();
    }

    /** True when the entity starts gliding. */
    public boolean isGliding() {
        return gliding;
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
