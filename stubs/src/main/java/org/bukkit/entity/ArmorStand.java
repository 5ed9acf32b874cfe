// Stand-in for the Bukkit API's ArmorStand: a stand that wears armour.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
