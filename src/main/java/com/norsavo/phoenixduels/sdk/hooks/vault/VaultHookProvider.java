/*
 * Offers VaultHook under the name Vault; each createHook call builds a new hook, which looks up
 * the registered economy only when it is enabled.
 */
package com.norsavo.phoenixduels.sdk.hooks.vault;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Money through Vault's economy, when Vault is on the server.
 */
public class VaultHookProvider extends AbstractHookProvider {

    public VaultHookProvider() {
        super("Vault");
        setDescription("Money bets and rewards through the server's economy (Vault).");
    }

    @Override
    public ServerHook createHook() {
        return new VaultHook();
    }
}
