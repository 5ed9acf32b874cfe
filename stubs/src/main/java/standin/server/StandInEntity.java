// Part of the stand-in server: an entity in a stand-in world, keeping its location, motion,
// fire, riders, metadata and persistent data.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {
    private final UUID uniqueId;
    private final EntityType type;
    private final double height;
    private Location location;
    private boolean dead;
    private boolean silent;
    private Vector velocity = new Vector();
    private int fireTicks;
    private float fallDistance;
    private Entity passenger;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final PersistentDataContainer data = new StandInItemMeta.Data();

    protected StandInEntity(UUID uniqueId, EntityType type, double height, Location location) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.height = height;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /** An entity other than a player is named after its type, as the server does. */
    @Override
    public String getName() {
        // Gives the enum constant, such as ARMOR_STAND; Bukkit gives the entity's own name, a
        // custom name if one is set or else the readable type name.
        return type.name();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isValid() {
        // Only death counts here; Bukkit's isValid also needs the entity to be spawned in a world
        // and in a loaded chunk.
        return !dead;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    protected void setDead(boolean dead) {
        this.dead = dead;
    }

    /** Leaves the world's entities; a removed entity stays dead. */
    @Override
    public void remove() {
        dead = true;
        if (location.getWorld() instanceof StandInWorld) ((StandInWorld) location.getWorld()).removeEntity(this);
    }

    /** Moves the entity, also to another stand-in world. */
    @Override
    public boolean teleport(Location target) {
        // Only a dead entity is refused here; Bukkit's teleport also returns false for an entity
        // that carries passengers.
        if (dead) return false;
        World from = location.getWorld();
        setLocation(target);
        if (from != target.getWorld()) {
            if (from instanceof StandInWorld) ((StandInWorld) from).removeEntity(this);
            if (target.getWorld() instanceof StandInWorld) ((StandInWorld) target.getWorld()).addEntity(this);
        }
        return true;
    }

    @Override
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public Entity getPassenger() {
        return passenger;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return new ArrayList<>(metadata.getOrDefault(metadataKey, new ArrayList<>()));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return type + "{" + uniqueId + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ() + "}";
    }
}
