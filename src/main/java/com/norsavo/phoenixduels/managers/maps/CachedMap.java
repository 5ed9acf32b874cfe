/*
 * Pairs a Map with the ConfigurationWorker it belongs to, and counts as equal to another CachedMap
 * whose map is equal, whatever its worker.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

import lombok.Getter;

@Getter
public class CachedMap {
    public final ConfigurationWorker configurationWorker;
    public final Map map;

    public CachedMap(ConfigurationWorker configurationWorker, Map map) {
        this.configurationWorker = configurationWorker;
        this.map = map;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both come from the map, so entries for the same map collapse into
        // one in a set.
        return obj instanceof CachedMap && ((CachedMap) obj).getMap().equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
