// Stand-in for the Bukkit API's Sound: the sounds the server can play.
package org.bukkit;

public enum Sound {
}
