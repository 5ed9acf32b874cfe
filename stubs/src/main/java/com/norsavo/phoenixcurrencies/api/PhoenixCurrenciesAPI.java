// Stand-in for PhoenixCurrencies' API: money movements made under a label that its transaction log shows.
package com.norsavo.phoenixcurrencies.api;

public interface PhoenixCurrenciesAPI {
    static PhoenixCurrenciesAPI get() {
        return InstanceHolder.api;
    }

    /**
     * Runs the work; every balance change it makes is logged under the reason and detail.
     */
    void labelled(String reason, String detail, Runnable work);

    /**
     * Where PhoenixCurrencies keeps its running instance.
     */
    final class InstanceHolder {
        private static PhoenixCurrenciesAPI api;

        private InstanceHolder() {
        }
    }
}
