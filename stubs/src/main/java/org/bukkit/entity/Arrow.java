// Stand-in for the Bukkit API's Arrow: an arrow shot from a bow.
package org.bukkit.entity;

public interface Arrow extends AbstractArrow {
}
