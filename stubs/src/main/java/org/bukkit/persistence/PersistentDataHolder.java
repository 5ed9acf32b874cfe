// Stand-in for the Bukkit API's PersistentDataHolder: something with a PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
