// Stand-in for the Bukkit API's BookMeta: the meta of a written book.
package org.bukkit.inventory.meta;

public interface BookMeta extends ItemMeta {
}
