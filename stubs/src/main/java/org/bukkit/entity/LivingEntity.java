// Stand-in for the Bukkit API's LivingEntity: an entity with health.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
