// Stand-in for the Bukkit API's Particle: the particles the server can show.
package org.bukkit;

public enum Particle {
    // The particles the plug-in shows (the villager's green sparkle, named so since 1.20.5).
    HAPPY_VILLAGER;
}
