// Stand-in for the Bukkit API's ArmorMeta: the meta of armor, which can carry a trim.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public interface ArmorMeta extends ItemMeta {
    void setTrim(ArmorTrim trim);
}
