// Stand-in for the Bukkit API's BlockFace: a side of a block.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF
}
