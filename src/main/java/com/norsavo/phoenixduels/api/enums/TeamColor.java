/*
 * Defines the team colours. Each pairs a display name with a Bukkit Color, for items and similar
 * uses, and a ChatColor for text. Lombok generates the all-arguments constructor and getters for
 * name, bukkitColor and chatColor. UNDEFINED is a white fallback that colors() leaves out of the
 * usable list.
 */
package com.norsavo.phoenixduels.api.enums;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Color;

@Getter
@AllArgsConstructor
public enum TeamColor {
    RED("Red", Color.RED, ChatColor.RED),
    BLUE("Blue", Color.BLUE, ChatColor.BLUE),
    GREEN("Green", Color.GREEN, ChatColor.GREEN),
    YELLOW("Yellow", Color.YELLOW, ChatColor.YELLOW),
    /**
     * Chat has no orange code, so GOLD stands in for the chat side.
     */
    ORANGE("Orange", Color.ORANGE, ChatColor.GOLD),
    PINK("Pink", Color.FUCHSIA, ChatColor.LIGHT_PURPLE),
    PURPLE("Purple", Color.PURPLE, ChatColor.DARK_PURPLE),
    WHITE("White", Color.WHITE, ChatColor.WHITE),
    AQUA("Aqua", Color.AQUA, ChatColor.AQUA),
    BLACK("Black", Color.BLACK, ChatColor.BLACK),
    /**
     * The dark variants blend their base colour with black to get the item colour.
     */
    DARK_BLUE("Dark Blue", Color.BLUE.mixColors(Color.BLACK), ChatColor.DARK_BLUE),
    DARK_GREEN("Dark Green", Color.GREEN.mixColors(Color.BLACK), ChatColor.DARK_GREEN),
    DARK_AQUA("Dark Aqua", Color.AQUA.mixColors(Color.BLACK), ChatColor.DARK_AQUA),
    DARK_RED("Dark Red", Color.RED.mixColors(Color.BLACK), ChatColor.DARK_RED),
    DARK_PURPLE("Dark Purple", Color.PURPLE.mixColors(Color.BLACK), ChatColor.DARK_PURPLE),
    GRAY("Gray", Color.GRAY, ChatColor.GRAY),
    DARK_GRAY("Dark Gray", Color.GRAY.mixColors(Color.BLACK), ChatColor.DARK_GRAY),
    /**
     * This fallback reuses white for both the item and chat colour.
     */
    UNDEFINED("Undefined", Color.WHITE, ChatColor.WHITE);

    private final String name;
    private final Color bukkitColor;
    private final ChatColor chatColor;

    /**
     * Returns the display name's first character, for example "D" for DARK_BLUE or DARK_GRAY.
     */
    public String getFirstLetter() {
        return String.valueOf(this.name.charAt(0));
    }

    /**
     * Returns a new mutable list of the 17 usable colours in declaration order, without UNDEFINED.
     * Changing the list does not affect the enum.
     */
    public static List<TeamColor> colors() {
        List<TeamColor> colors = Lists.newArrayList(TeamColor.values());
        colors.remove(UNDEFINED);

        return colors;
    }
}
