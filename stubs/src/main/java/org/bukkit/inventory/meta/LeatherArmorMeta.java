// Stand-in for the Bukkit API's LeatherArmorMeta: the meta of dyeable leather armor.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    void setColor(Color color);
}
