// Stand-in for the Bukkit API's Keyed: something the server names by a NamespacedKey.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
