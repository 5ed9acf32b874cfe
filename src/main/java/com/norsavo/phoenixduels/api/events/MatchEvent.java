package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.api.match.Match;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.event.Event;

/**
 * Abstract base class for all match-related events in PhoenixDuels.
 * This class provides a common structure for events associated with a match,
 * allowing easy access to the match instance involved in the event.
 */
@Getter
public abstract class MatchEvent extends Event {

    /*
     *
     * Constructor and Variables
     *
     */

    protected final Match match;

    /**
     * Every match event needs a match, so a null one fails here with a NullPointerException before
     * any subclass field is set.
     */
    protected MatchEvent(final Match match) {
        Objects.requireNonNull(match);
        this.match = match;
    }

    /*
     *
     * Internal Methods
     *
     */

    /**
     * Publishes the event on the PhoenixDuels event bus.
     */
    public void callEvent() {
        // This goes through the plugin's own event bus rather than calling the Bukkit plugin
        // manager directly.
        PhoenixDuelsAPI.getPluginInstance().getEventBus().trigger(this);
    }
}
