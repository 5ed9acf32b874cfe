// Stand-in for the Bukkit API's TrimMaterial: the material an armor trim is made of.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimMaterial extends Keyed {
}
