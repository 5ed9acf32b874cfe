// Stand-in for the Bukkit API's LivingEntity: an entity with health.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity, org.bukkit.projectiles.ProjectileSource {

    void setArrowsInBody(int count);

    void setCollidable(boolean collidable);

    void setAI(boolean ai);

    org.bukkit.attribute.AttributeInstance getAttribute(org.bukkit.attribute.Attribute attribute);

    Collection<PotionEffect> getActivePotionEffects();

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    /** The old form with a force flag, which the server ignores. */
    boolean addPotionEffect(PotionEffect effect, boolean force);

    double getHealth();

    /** Sets the health, from 0 to the max health; throws IllegalArgumentException outside. */
    void setHealth(double health);

    /** Takes the damage from the health (a damage event is the server's part). */
    void damage(double amount);

    /** The max health (the max health attribute's value). */
    double getMaxHealth();

    void setMaxHealth(double health);

    /** The player who killed this entity last, or null. */
    Player getKiller();

    int getMaximumNoDamageTicks();

    void setMaximumNoDamageTicks(int ticks);

    void setNoDamageTicks(int ticks);

    int getRemainingAir();

    void setRemainingAir(int ticks);

    /** Ticks left of using the item in hand (eating, drawing a bow...); 0 stops it. */
    void setItemInUseTicks(int ticks);
}
