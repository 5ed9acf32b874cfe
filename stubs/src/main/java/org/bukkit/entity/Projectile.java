// Stand-in for the Bukkit API's Projectile: a thrown or shot entity.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
