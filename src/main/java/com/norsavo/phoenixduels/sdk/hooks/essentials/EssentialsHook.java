/*
 * Reaches Essentials' user objects to read and clear a player's vanish flag and to set their last
 * location. onEnable must run first, since it finds the Essentials plug-in and keeps it; until
 * then the user helper gives null, so isVanished answers false and the other two calls do nothing.
 */
package com.norsavo.phoenixduels.sdk.hooks.essentials;

import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Vanish state and /back location of Essentials' users.
 */
public class EssentialsHook extends VanishHook {
    private Essentials essentials;

    @Override
    protected void onEnable() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Essentials");
        // The instanceof test also fails when getPlugin returns null, so both a missing Essentials
        // and a plug-in of another class stop the enable.
        if (!(plugin instanceof Essentials))
            throw new IllegalStateException("The Essentials plug-in is not Essentials' main class");
        this.essentials = (Essentials) plugin;
    }

    @Override
    public boolean isVanished(Player player) {
        User user = user(player);
        return user != null && user.isVanished();
    }

    @Override
    public void unvanish(Player player) {
        User user = user(player);
        if (user != null)
            user.setVanished(false);
    }

    @Override
    public void trySetBackLocation(Player player) {
        User user = user(player);
        if (user != null)
            user.setLastLocation();
    }

    private User user(Player player) {
        return essentials == null ? null : essentials.getUser(player);
    }
}
