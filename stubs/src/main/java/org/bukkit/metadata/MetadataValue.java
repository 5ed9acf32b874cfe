// Stand-in for the Bukkit API's MetadataValue: a value that a plug-in attached to an entity.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
