// Stand-in for the Bukkit API's BarStyle: how a boss bar is divided.
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20
}
