// Stand-in for the Bukkit API's Scoreboard: a board of teams that players see.
package org.bukkit.scoreboard;

public interface Scoreboard {
    /** The team of that name, or null. */
    Team getTeam(String name);

    /** Adds an empty team; throws IllegalArgumentException when the name is taken. */
    Team registerNewTeam(String name);

    /** The team holding the entry (a player's name), or null. */
    Team getEntryTeam(String entry);
}
