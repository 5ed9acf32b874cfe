// Stand-in for the Bukkit API's PersistentDataAdapterContext: what a data type may use to build nested containers.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
