// Stand-in for the Bukkit API's Lidded: a block state with a lid (chest, barrel, shulker box) that can be shown open.
package org.bukkit.block;

public interface Lidded {
    void open();

    void close();
}
