/*
 * Pairs a Kit with the ConfigurationWorker it belongs to, and counts as equal to another CachedKit
 * whose kit is equal, whatever its worker.
 */
package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

import lombok.Getter;

@Getter
public class CachedKit {
    public final ConfigurationWorker configurationWorker;
    public final Kit kit;

    public CachedKit(ConfigurationWorker configurationWorker, Kit kit) {
        this.configurationWorker = configurationWorker;
        this.kit = kit;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both come from the kit, so two entries for the same kit collapse
        // into one in a set.
        return obj instanceof CachedKit && ((CachedKit) obj).getKit().equals(kit);
    }

    @Override
    public int hashCode() {
        return kit.hashCode();
    }
}
