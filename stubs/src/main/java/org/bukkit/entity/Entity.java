// Stand-in for the Bukkit API's Entity: a thing in a world with an id and a location.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity extends org.bukkit.metadata.Metadatable {
    UUID getUniqueId();

    String getName();

    Location getLocation();

    World getWorld();

    boolean isValid();

    boolean teleport(Location location);


    void setSilent(boolean silent);
}
