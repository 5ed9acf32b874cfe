// Stand-in for the Bukkit API's ProjectileHitEvent: a projectile hits something.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends EntityEvent {

    @Override
    public Projectile getEntity() {
        return (Projectile) super.getEntity();
    }

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private org.bukkit.block.Block hitBlock;

    /** A hit on a block. */
    public ProjectileHitEvent(Projectile projectile, org.bukkit.block.Block hitBlock) {
        super(projectile);
        this.hitBlock = hitBlock;
    }

    /** The block that was hit, or null when the projectile hit an entity. */
    public org.bukkit.block.Block getHitBlock() {
        return hitBlock;
    }
}
