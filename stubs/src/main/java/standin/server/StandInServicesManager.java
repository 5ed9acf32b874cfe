// Part of the stand-in server: the services that plug-ins register for each other.
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;

public class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> registrations = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        // Keeps one provider per service, the last registered, where Bukkit keeps several ranked
        // by priority.
        registrations.put(service, new RegisteredServiceProvider<>(service, provider, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) registrations.get(service);
    }
}
