// Stand-in for the Bukkit API's HumanEntity: a living entity with an inventory.
package org.bukkit.entity;

public interface HumanEntity extends LivingEntity {
}
