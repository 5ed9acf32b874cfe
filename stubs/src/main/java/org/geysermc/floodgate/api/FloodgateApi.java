// Stand-in for Floodgate's FloodgateApi: which players are Bedrock players, and forms for them.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

public interface FloodgateApi {
    static FloodgateApi getInstance() {
        return InstanceHolder.api;
    }

    boolean isFloodgatePlayer(UUID uniqueId);

    FloodgatePlayer getPlayer(UUID uniqueId);

    boolean sendForm(UUID uniqueId, Form form);

    /**
     * Where Floodgate keeps its running instance.
     */
    final class InstanceHolder {
        private static FloodgateApi api;

        private InstanceHolder() {
        }

        public static void set(FloodgateApi instance) {
            api = instance;
        }
    }
}
