// Stand-in for the Bukkit API's Listener: a marker for objects whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
