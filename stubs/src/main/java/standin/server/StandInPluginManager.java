// Part of the stand-in server: the plugin manager, which registers listeners and dispatches events.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Adds reflected listener methods to each event type's static handler list, which callEvent then
 * walks registration by registration.
 */
public class StandInPluginManager implements PluginManager {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final java.util.List<Plugin> plugins = new java.util.concurrent.CopyOnWriteArrayList<>();

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        }
        return null;
    }

    /**
     * Registers every method of the listener that carries @EventHandler and takes one event, on
     * the handler list of that event type.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // No check that the plug-in is enabled is made here; Bukkit throws
        // IllegalPluginAccessException for a disabled one.
        Set<Method> methods = new HashSet<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) methods.add(method);
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            // A handler with a wrong signature is skipped silently, where Bukkit logs it as an
            // invalid EventHandler method.
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            Class<?> eventType = method.getParameterTypes()[0];
            HandlerList handlers = handlerListOf(eventType);
            method.setAccessible(true);
            handlers.register(new HandlerList.Registration(listener, plugin, handler.priority().ordinal(), handler.ignoreCancelled(), event -> {
                if (!eventType.isInstance(event)) return;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    LOGGER.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + plugin.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    private static HandlerList handlerListOf(Class<?> eventType) {
        for (Class<?> type = eventType; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method getter = type.getDeclaredMethod("getHandlerList");
                if (!Modifier.isStatic(getter.getModifiers())) continue;
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + eventType.getName());
    }

    /**
     * Calls the event's listeners from LOWEST to MONITOR; a listener that ignores cancelled events
     * is skipped once the event is cancelled.
     */
    @Override
    public void callEvent(Event event) {
        // Bukkit throws IllegalStateException when an event is called on the wrong thread for its
        // async flag; nothing checks that here.
        for (HandlerList.Registration registration : event.getHandlers().getRegistrations()) {
            if (registration.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            registration.executor.accept(event);
        }
    }

    /**
     * Calls the plug-in's onDisable (when enabled), then drops its listeners and its tasks.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin) ((org.bukkit.plugin.java.JavaPlugin) plugin).setEnabled(false);
        HandlerList.unregisterAll((Object) plugin);
        if (org.bukkit.Bukkit.getServer() instanceof StandInServer) {
            ((StandInServer) org.bukkit.Bukkit.getServer()).getStandInScheduler().cancelTasks(plugin);
        }
    }
}
