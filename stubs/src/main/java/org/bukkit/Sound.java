// Stand-in for the Bukkit API's Sound: the sounds the server can play.
package org.bukkit;

public enum Sound {
    // The sounds the plug-in and its default menus name.
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_HARP, BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_SNARE,
    ENTITY_ARROW_HIT_PLAYER, ENTITY_FIREWORK_ROCKET_LARGE_BLAST, ENTITY_GENERIC_EAT, ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK;
}
