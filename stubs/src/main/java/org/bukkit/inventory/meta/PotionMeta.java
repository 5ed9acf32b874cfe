// Stand-in for the Bukkit API's PotionMeta: the meta of a potion (drinkable, splash or lingering).
package org.bukkit.inventory.meta;

public interface PotionMeta extends ItemMeta {
}
