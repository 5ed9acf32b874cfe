// Stand-in for the Bukkit API's LivingEntity: an entity with health.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    Collection<PotionEffect> getActivePotionEffects();

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);


    void setArrowsInBody(int count);

    void setCollidable(boolean collidable);

    void setAI(boolean ai);

    org.bukkit.attribute.AttributeInstance getAttribute(org.bukkit.attribute.Attribute attribute);
}
