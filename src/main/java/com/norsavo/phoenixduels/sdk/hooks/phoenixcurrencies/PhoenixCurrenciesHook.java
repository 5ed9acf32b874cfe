package com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import com.norsavo.phoenixcurrencies.api.PhoenixCurrenciesAPI;

/**
 * Runs money movements under a label that PhoenixCurrencies shows in its transaction log.
 */
public class PhoenixCurrenciesHook extends ServerHook {
    private PhoenixCurrenciesAPI api;

    @Override
    protected void onEnable() {
        // Fetched on enable, so a missing API makes enabling fail instead of a later call.
        this.api = PhoenixCurrenciesAPI.get();
        if (api == null)
            throw new IllegalStateException("PhoenixCurrencies' API is not running");
    }

    /**
     * Runs the work; the balance changes it makes are logged under the reason and the detail.
     */
    public void labelled(String reason, String detail, Runnable work) {
        // Only valid once onEnable has succeeded.
        api.labelled(reason, detail, work);
    }
}
