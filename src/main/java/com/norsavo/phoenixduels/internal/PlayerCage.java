/*
 * Builds and removes a spawn cage around one match player. Both operations run through the
 * scheduler tied to the relevant location. The blocks placed and their recorded materials are kept
 * in cageBlocks so the provider can restore them. That map and cageLocation are cleared after each
 * teardown.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class PlayerCage {

    private final MatchTeamPlayer player;
    private final Map<Block, Material> cageBlocks = new HashMap<>();
    private Location cageLocation;

    public PlayerCage(MatchTeamPlayer player) {
        this.player = player;
    }

    public void create() {
        Location location = player.getSpawnLocation();
        Duels.getScheduler().execute(location, () -> {
            // Clears any previous cage first, so calling create twice does not leave old blocks
            // behind.
            destroyBlocks();

            CageProvider provider = getCageProvider();
            Map<Block, Material> createdBlocks = provider.createCage(player);
            if (createdBlocks != null) {
                cageBlocks.putAll(createdBlocks);
            }

            cageLocation = location;
        });
    }

    public void destroy() {
        // Falls back to the spawn location when no cage has been recorded.
        Location location = cageLocation != null ? cageLocation : player.getSpawnLocation();
        Duels.getScheduler().execute(location, this::destroyBlocks);
    }

    private void destroyBlocks() {
        CageProvider provider = getCageProvider();
        // The provider is only called when blocks are recorded, but the state is reset either way.
        if (!cageBlocks.isEmpty()) {
            provider.destroyCage(player, cageBlocks);
        }
        cageBlocks.clear();
        cageLocation = null;
    }

    private CageProvider getCageProvider() {
        CageProvider provider = player.getTeam().getMatch().getCageProvider();
        if (provider != null) {
            return provider;
        }
        // A new default provider is built on each call when the match supplies none.
        return new DefaultCageProvider();
    }
}
