// Stand-in for the Bukkit API's BarFlag: an effect a boss bar has on its viewers' screen.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
