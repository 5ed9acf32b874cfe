// Stand-in for the Bukkit API's ProjectileSource: what shoots or throws a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
