package com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions;

import org.bukkit.OfflinePlayer;

/**
 * Answers the plug-in's PlaceholderAPI placeholders.
 */
public interface PlaceholderRequester {

    /**
     * The value of the placeholder's params (the text after "identifier_") for the player, who
     * may be null; null when the params are not a known placeholder.
     */
    String onRequest(OfflinePlayer player, String params);
}
