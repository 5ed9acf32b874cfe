// Stand-in for the Bukkit API's HandlerList: the listeners of one event type, called in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    /**
     * One registered handler method: its listener, priority, whether it skips cancelled events,
     * and the call that runs it.
     */
    public static final class Registration {
        public final Listener listener;
        public final Object plugin;
        public final int priority;
        public final boolean ignoreCancelled;
        public final java.util.function.Consumer<Event> executor;

        public Registration(Listener listener, Object plugin, int priority, boolean ignoreCancelled,
                            java.util.function.Consumer<Event> executor) {
            this.listener = listener;
            this.plugin = plugin;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
            this.executor = executor;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * A registration already held is added again here, unlike Bukkit, which throws
     * IllegalStateException; the list is then re-sorted by priority, ties kept in adding order.
     */
    public void register(Registration registration) {
        registrations.add(registration);
        List<Registration> sorted = new ArrayList<>(registrations);
        sorted.sort(Comparator.comparingInt(r -> r.priority));
        registrations.clear();
        registrations.addAll(sorted);
    }

    public List<Registration> getRegistrations() {
        return registrations;
    }

    public void unregister(Listener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) list.unregister(listener);
    }

    public static void unregisterAll(Object plugin) {
        for (HandlerList list : ALL) list.registrations.removeIf(r -> r.plugin == plugin);
    }
}
