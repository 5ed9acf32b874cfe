package com.norsavo.phoenixduels.sdk.hooks.vanish;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.entity.Player;

/**
 * A hook into whatever hides vanished players, so a player can be made visible for a match.
 */
public abstract class VanishHook extends ServerHook {

    /**
     * Whether the vanish plug-in this subclass binds to currently hides the player.
     */
    public abstract boolean isVanished(Player player);

    /**
     * Makes the player visible again.
     */
    public abstract void unvanish(Player player);

    /**
     * Saves where the player is as their "back" location, when the vanish plug-in keeps one.
     */
    public abstract void trySetBackLocation(Player player);
}
