/*
 * Offers EssentialsHook under the name Essentials; each createHook call builds a new hook, and
 * that hook looks for the Essentials plug-in only when it is enabled.
 */
package com.norsavo.phoenixduels.sdk.hooks.essentials;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Vanish and /back through Essentials, when Essentials is on the server.
 */
public class EssentialsHookProvider extends AbstractHookProvider {

    public EssentialsHookProvider() {
        super("Essentials");
        setDescription("Unvanishes players entering a duel and keeps their /back location (Essentials).");
    }

    @Override
    public ServerHook createHook() {
        return new EssentialsHook();
    }
}
