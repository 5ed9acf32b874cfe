// Stand-in for the Bukkit API's ServicesManager: services (such as an economy) that plug-ins offer to each other.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
