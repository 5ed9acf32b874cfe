// Stand-in for the Bukkit API's EntityDamageByEntityEvent: an entity takes damage from another; it goes to the listeners of EntityDamageEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, DamageCause cause, double damage) {
        super(entity, cause, damage);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
