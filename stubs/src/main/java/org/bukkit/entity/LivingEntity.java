// Stand-in for the Bukkit API's LivingEntity: an entity with health.
package org.bukkit.entity;

public interface LivingEntity extends Entity {

    void setArrowsInBody(int count);

    void setCollidable(boolean collidable);

    void setAI(boolean ai);

    org.bukkit.attribute.AttributeInstance getAttribute(org.bukkit.attribute.Attribute attribute);
}
