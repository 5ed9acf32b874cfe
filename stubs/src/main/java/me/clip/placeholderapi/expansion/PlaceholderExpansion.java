// Stand-in for PlaceholderAPI's PlaceholderExpansion: a plug-in's set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * Kept registered across PlaceholderAPI reloads.
     */
    public boolean persist() {
        return false;
    }

    /**
     * The value of the placeholder's params for the player, or null when it is not one of this
     * expansion's.
     */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.Registry.register(this);
    }

    public boolean unregister() {
        return PlaceholderAPI.Registry.unregister(this);
    }
}
