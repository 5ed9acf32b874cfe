// Stand-in for the Bukkit API's Event: the base of every event the server dispatches.
package org.bukkit.event;

public abstract class Event {
    public Event() {
        this(false);
    }

    /**
     * The async flag is ignored in this stub; Bukkit stores it and returns it from isAsynchronous.
     */
    public Event(boolean isAsync) {
    }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
