// Stand-in for the Bukkit API's EntityTargetLivingEntityEvent: a mob picks a living target; it goes to the listeners of EntityTargetEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class EntityTargetLivingEntityEvent extends EntityTargetEvent {

    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) {
        super(entity, target);
    }

    @Override
    public LivingEntity getTarget() {
        return (LivingEntity) super.getTarget();
    }
}
