// Stand-in for the Bukkit API's RegisteredServiceProvider: one plug-in's registration of a service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    /**
     * Service and plugin are dropped here; Bukkit keeps them.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, Plugin plugin) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
