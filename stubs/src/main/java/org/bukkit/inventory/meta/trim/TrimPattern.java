// Stand-in for the Bukkit API's TrimPattern: the pattern of an armor trim.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimPattern extends Keyed {
}
