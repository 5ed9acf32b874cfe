/*
 * Ties the plug-in to PlaceholderAPI both ways: onEnable registers an expansion named phoenixduels
 * that hands each request's player and params to the given PlaceholderRequester, and
 * setPlaceholders fills other plug-ins' placeholders in a text. onDisable unregisters that
 * expansion, so enable and disable must alternate to keep a single registration.
 */
package com.norsavo.phoenixduels.sdk.hooks.placeholderapi;

import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Registers the plug-in's expansion with PlaceholderAPI while enabled, and fills placeholders.
 */
public class PlaceholderHook extends ServerHook {
    public static final String IDENTIFIER = "phoenixduels";

    private final PlaceholderRequester requester;
    private PlaceholderExpansion expansion;

    public PlaceholderHook(PlaceholderRequester requester) {
        this.requester = requester;
    }

    @Override
    protected void onEnable() {
        expansion = new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return IDENTIFIER;
            }

            @Override
            public String getAuthor() {
                return "Norsavo";
            }

            @Override
            public String getVersion() {
                // The version shown is the server plug-in's version from its description.
                return PlaceholderHook.this.getPlugin().getOriginal().getDescription().getVersion();
            }

            @Override
            public boolean persist() {
                // Returning true keeps the expansion registered across PlaceholderAPI's own
                // reloads; onDisable removes it itself.
                return true;
            }

            @Override
            public String onRequest(OfflinePlayer player, String params) {
                return requester.onRequest(player, params);
            }
        };
        // register returns false when the identifier is taken, and the exception then fails the
        // enable.
        if (!expansion.register())
            throw new IllegalStateException("PlaceholderAPI already has an expansion named " + IDENTIFIER);
    }

    @Override
    protected void onDisable() {
        if (expansion != null)
            expansion.unregister();
        // Clearing the field makes a second onDisable do nothing.
        expansion = null;
    }

    /**
     * The text with every PlaceholderAPI placeholder filled for the player.
     */
    public String setPlaceholders(String text, Player player) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
