// Stand-in for the Bukkit API's ExperienceOrb: an orb of experience on the ground.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
}
