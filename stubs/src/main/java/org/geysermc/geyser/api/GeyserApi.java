// Stand-in for Geyser's GeyserApi: the Bedrock connections Geyser holds.
package org.geysermc.geyser.api;

import java.util.UUID;

import org.geysermc.cumulus.form.Form;
import org.geysermc.geyser.api.connection.GeyserConnection;

public interface GeyserApi {
    static GeyserApi api() {
        // This is null until set() runs, unlike Geyser, whose api() throws before its API is
        // registered.
        return InstanceHolder.api;
    }

    boolean isBedrockPlayer(UUID uniqueId);

    GeyserConnection connectionByUuid(UUID uniqueId);

    boolean sendForm(UUID uniqueId, Form form);

    /**
     * Where Geyser keeps its running instance.
     */
    final class InstanceHolder {
        private static GeyserApi api;

        private InstanceHolder() {
        }

        public static void set(GeyserApi instance) {
            api = instance;
        }
    }
}
