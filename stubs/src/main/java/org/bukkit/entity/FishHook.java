// Stand-in for the Bukkit API's FishHook: a fishing rod's bobber.
package org.bukkit.entity;

public interface FishHook extends Projectile {
}
