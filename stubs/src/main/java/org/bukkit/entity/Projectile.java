// Stand-in for the Bukkit API's Projectile: a thrown or shot entity.
package org.bukkit.entity;

public interface Projectile extends Entity {

    /** Who shot or threw it, or null. */
    org.bukkit.projectiles.ProjectileSource getShooter();
}
