// Stand-in for the Bukkit API's Metadatable: an object that plug-ins attach metadata values to.
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {
    List<MetadataValue> getMetadata(String metadataKey);
}
