// Stand-in for the Bukkit API's Vehicle: an entity that can be ridden.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
