/*
 * Pairs a loaded Mode with the ConfigurationWorker used for it.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

import lombok.Getter;

@Getter
public class CachedMode {

    public final ConfigurationWorker configurationWorker;
    public final Mode mode;

    public CachedMode(ConfigurationWorker configurationWorker, Mode mode) {
        this.configurationWorker = configurationWorker;
        this.mode = mode;
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hashing use only the mode, so two entries with different workers but equal
        // modes count as the same key in sets and maps.
        return object instanceof CachedMode && ((CachedMode) object).getMode().equals(this.mode);
    }

    @Override
    public int hashCode() {
        return mode.hashCode();
    }
}
