// Stand-in for the Bukkit API's Registry: the server's named game objects of one kind (here the armor trim ones).
package org.bukkit;

import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<TrimMaterial> TRIM_MATERIAL = Bukkit.getRegistry(TrimMaterial.class);
    Registry<TrimPattern> TRIM_PATTERN = Bukkit.getRegistry(TrimPattern.class);

    T get(NamespacedKey key);
}
