/*
 * Builds a floor of barrier blocks in the 3x3 square one block below the player's spawn block,
 * filling only the positions that hold air. Each replaced block is recorded with its old material,
 * which is always AIR. destroyCage puts that material back only on blocks that are still barriers,
 * so blocks changed in the meantime are kept. isMovementBlocked reports true.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class DefaultCageProvider implements CageProvider {

    @Override
    public Map<Block, Material> createCage(MatchTeamPlayer player) {
        Map<Block, Material> cageBlocks = new HashMap<>();
        Location location = player.getSpawnLocation();
        Block block = location.getBlock();

        for (int xOffset = -1; xOffset <= 1; xOffset++) {
            for (int zOffset = -1; zOffset <= 1; zOffset++) {
                Block relative = block.getRelative(xOffset, -1, zOffset);
                Material type = relative.getType();

                // Non-air blocks are neither changed nor recorded, so restoring touches only the
                // positions this provider changed.
                if(type.equals(Material.AIR)) {
                    relative.setType(Material.BARRIER);
                    cageBlocks.put(relative, type);
                }
            }
        }

        return cageBlocks;
    }

    @Override
    public void destroyCage(MatchTeamPlayer player, Map<Block, Material> cageBlocks) {
        for (Map.Entry<Block, Material> entry : cageBlocks.entrySet()) {
            Block block = entry.getKey();

            if (block.getType().equals(Material.BARRIER))
                block.setType(entry.getValue());
        }
    }

    @Override
    public boolean isMovementBlocked() {
        return true;
    }
}
