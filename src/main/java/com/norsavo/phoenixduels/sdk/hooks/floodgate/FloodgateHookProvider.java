package com.norsavo.phoenixduels.sdk.hooks.floodgate;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Bedrock players and their forms through Floodgate, when Floodgate is on the server.
 */
public class FloodgateHookProvider extends AbstractHookProvider {

    public FloodgateHookProvider() {
        // Lower case, as in Floodgate's plug-in name.
        super("floodgate");
        setDescription("Tells Bedrock players apart and sends them forms (Floodgate).");
    }

    @Override
    public ServerHook createHook() {
        return new FloodgateHook();
    }
}
