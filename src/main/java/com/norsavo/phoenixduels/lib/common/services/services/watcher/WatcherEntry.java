/*
 * Pairs a fake entity with a flag and rebuilds that entity's audience from the players within a
 * given distance of it.
 */
package com.norsavo.phoenixduels.lib.common.services.services.watcher;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
@AllArgsConstructor
public class WatcherEntry {

    private final FakeEntity entity;
    private final boolean autoUpdateAudience;

    public List<Player> refreshAudience(double distance) {
        Location location = entity.getLocation();
        List<Player> nearbyPlayers = new ArrayList<>();
        nearbyPlayers.addAll(BukkitUtil.getNearbyPlayers(location, distance));
        // Squared distances order players the same way as real distances, nearest first.
        nearbyPlayers.sort((a, b) -> Double.compare(a.getLocation().distanceSquared(location), b.getLocation().distanceSquared(location)));
        // The entity's audience is replaced by the new list, not merged with the old one.
        entity.setAudience(nearbyPlayers);
        return nearbyPlayers;
    }
}
