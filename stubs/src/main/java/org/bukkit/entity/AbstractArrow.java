// Stand-in for the Bukkit API's AbstractArrow: an arrow-like projectile.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
}
