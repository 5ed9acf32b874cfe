// Stand-in for the Bukkit API's Entity: a thing in a world with an id and a location.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity extends org.bukkit.metadata.Metadatable, org.bukkit.persistence.PersistentDataHolder {
    UUID getUniqueId();

    String getName();

    Location getLocation();

    World getWorld();

    boolean isValid();

    boolean teleport(Location location);

    void setSilent(boolean silent);

    /** True once the entity died or was removed. */
    boolean isDead();

    /** Takes the entity out of its world. */
    void remove();

    EntityType getType();

    /** The height of the entity's box, in blocks. */
    double getHeight();

    /** The first entity riding this one, or null. */
    Entity getPassenger();

    org.bukkit.util.Vector getVelocity();

    void setVelocity(org.bukkit.util.Vector velocity);

    int getFireTicks();

    void setFireTicks(int ticks);

    void setFallDistance(float distance);
}
