package com.norsavo.phoenixduels.sdk.platforms.server.eventbus;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * The plug-in's event bus over the server's plugin manager: listeners are registered in the name
 * of the plug-in that owns the bus, and events go to every registered listener.
 */
public class ServerEventBus {
    private final org.bukkit.plugin.Plugin owner;

    public ServerEventBus(org.bukkit.plugin.Plugin owner) {
        this.owner = owner;
    }

    public void registerListener(Listener listener) {
        // Registered in the owner's name, so the server drops these listeners when the owner is
        // disabled.
        Bukkit.getPluginManager().registerEvents(listener, owner);
    }

    public void unregisterListener(Listener listener) {
        // Removes the listener from every event, whatever plug-in registered it.
        HandlerList.unregisterAll(listener);
    }

    public void trigger(Event event) {
        // The event's async flag must match the calling thread, or the server rejects the call.
        Bukkit.getPluginManager().callEvent(event);
    }
}
