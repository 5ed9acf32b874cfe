package com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Labels for the money the plug-in moves, in PhoenixCurrencies' transaction log, when
 * PhoenixCurrencies is on the server.
 */
public class PhoenixCurrenciesHookProvider extends AbstractHookProvider {

    /**
     * Must match PhoenixCurrencies' plug-in name, because availability and enabled state are
     * looked up by it.
     */
    public PhoenixCurrenciesHookProvider() {
        super("PhoenixCurrencies");
        setDescription("Labels duel bets and rewards in PhoenixCurrencies' transaction log.");
    }

    @Override
    public ServerHook createHook() {
        return new PhoenixCurrenciesHook();
    }
}
