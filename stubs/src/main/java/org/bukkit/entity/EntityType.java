// Stand-in for the Bukkit API's EntityType: the kinds of entity the stand-in server holds.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    ITEM,
    EXPERIENCE_ORB,
    ARROW,
    FISHING_BOBBER,
    ENDER_PEARL,
    ARMOR_STAND,
    ITEM_DISPLAY,
    BLOCK_DISPLAY,
    FIREWORK_ROCKET
}
