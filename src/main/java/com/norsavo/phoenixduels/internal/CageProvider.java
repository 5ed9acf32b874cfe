/*
 * A strategy for building a temporary cage for a match player. createCage returns the blocks it
 * changed, each mapped to its prior material, and destroyCage takes that same map back to restore
 * them.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;

public interface CageProvider {

    Map<Block, Material> createCage(MatchTeamPlayer player);

    void destroyCage(MatchTeamPlayer player, Map<Block, Material> data);

    boolean isMovementBlocked();

}
