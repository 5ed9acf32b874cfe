// Stand-in for WorldEdit's BukkitPlayer: a server player as a WorldEdit actor.
package com.sk89q.worldedit.bukkit;

import java.util.UUID;

import com.sk89q.worldedit.extension.platform.Actor;

import org.bukkit.entity.Player;

public class BukkitPlayer implements Actor {
    private final Player player;

    public BukkitPlayer(Player player) {
        this.player = player;
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }
}
