// Part of the stand-in server: a living entity, with health and max health, potion effects,
// air, damage immunity ticks and who killed it.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;
    private Player killer;
    private int maximumNoDamageTicks = 20;
    private int noDamageTicks;
    private int remainingAir = 300;
    private int itemInUseTicks;
    private int arrowsInBody;
    private boolean collidable = true;
    private boolean ai = true;

    protected StandInLivingEntity(UUID uniqueId, EntityType type, double height, Location location, double maxHealth) {
        super(uniqueId, type, height, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new StandInAttributeInstance(Attribute.GENERIC_MAX_HEALTH, maxHealth));
        this.health = maxHealth;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // An attribute the entity lacks is created at 0 here; Bukkit returns null for it.
        return attributes.computeIfAbsent(attribute, a -> new StandInAttributeInstance(a, 0.0));
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** Health outside 0..max health is refused, as the server does; 0 kills. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", got " + health);
        }
        this.health = health;
        if (health == 0 && !isDead()) die();
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    /** Lowers the health to the new max health when above it. */
    @Override
    public void setMaxHealth(double maxHealth) {
        if (maxHealth <= 0) throw new IllegalArgumentException("Max health must be greater than 0, got " + maxHealth);
        getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(maxHealth);
        if (health > maxHealth) health = maxHealth;
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    /**
     * Deals the damage as the server does: an EntityDamageEvent (by entity when a damager is
     * given), then, unless cancelled, the event's damage is taken from the health; at 0 the
     * entity dies. A player (or a player's projectile) that dealt it becomes the killer.
     * Returns whether the damage was dealt.
     */
    public boolean damage(double amount, Entity damager) {
        if (isDead()) return false;
        EntityDamageEvent event = damager == null
                ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(damager, this, damager instanceof Projectile
                        ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Object source = damager instanceof Projectile ? ((Projectile) damager).getShooter() : damager;
        if (source instanceof Player && source != this) killer = (Player) source;
        // Armor, resistance and no-damage ticks are ignored here; on a server they can lower or
        // block the damage.
        health = Math.max(0, health - Math.max(0, event.getDamage()));
        if (health == 0) die();
        return true;
    }

    /** What happens at 0 health: the entity is dead (a player tells the listeners first). */
    protected void die() {
        setDead(true);
    }

    /** Puts the entity back to life at full health, forgetting its killer. */
    protected void revive() {
        setDead(false);
        health = getMaxHealth();
        killer = null;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    /** Who counts as the killer at the next death (null: none). */
    void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public int getMaximumNoDamageTicks() {
        return maximumNoDamageTicks;
    }

    @Override
    public void setMaximumNoDamageTicks(int ticks) {
        this.maximumNoDamageTicks = ticks;
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        this.noDamageTicks = ticks;
    }

    @Override
    public int getRemainingAir() {
        return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
        this.remainingAir = ticks;
    }

    @Override
    public void setItemInUseTicks(int ticks) {
        this.itemInUseTicks = ticks;
    }

    @Override
    public void setArrowsInBody(int count) {
        this.arrowsInBody = count;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        synchronized (effects) {
            return new ArrayList<>(effects.values());
        }
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        synchronized (effects) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        return addPotionEffect(effect);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        synchronized (effects) {
            effects.remove(type);
        }
    }
}
