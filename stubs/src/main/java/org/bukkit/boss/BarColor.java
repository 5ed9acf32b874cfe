// Stand-in for the Bukkit API's BarColor: the colour of a boss bar.
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
