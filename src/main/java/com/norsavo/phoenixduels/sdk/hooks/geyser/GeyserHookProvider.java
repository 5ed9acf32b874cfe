package com.norsavo.phoenixduels.sdk.hooks.geyser;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Bedrock players and their forms through Geyser running on this server, when it is there.
 */
public class GeyserHookProvider extends AbstractHookProvider {

    public GeyserHookProvider() {
        // The Spigot build's plug-in name; Geyser running only on a proxy is not matched.
        super("Geyser-Spigot");
        setDescription("Tells Bedrock players apart and sends them forms (Geyser).");
    }

    @Override
    public ServerHook createHook() {
        return new GeyserHook();
    }
}
