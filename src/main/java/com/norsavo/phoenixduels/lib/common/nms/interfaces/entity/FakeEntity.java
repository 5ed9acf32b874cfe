package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * An entity that exists only on the clients of its audience: the server sends it to them and
 * keeps no real entity.
 */
public interface FakeEntity {

    /**
     * The position the audience sees; no server-side entity exists to ask.
     */
    Location getLocation();

    /**
     * Replaces the players that see the entity: it is shown to the new ones and hidden from those
     * left out.
     */
    void setAudience(List<Player> players);
}
