package com.norsavo.phoenixduels.limbo.hooks.vanish;

import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/**
 * Vanish detection through the "vanished" metadata that PremiumVanish, SuperVanish,
 * VanishNoPacket, CMI and others set on a vanished player.
 */
public class MetadataVanishHook extends VanishHook {
    private static final String KEY = "vanished";

    @Override
    public boolean isVanished(Player player) {
        // Several plug-ins may each store a value under the key. Any one saying true counts as
        // vanished, and no value at all means visible.
        for (MetadataValue value : player.getMetadata(KEY)) {
            if (value.asBoolean())
                return true;
        }
        return false;
    }

    /**
     * The vanish plug-in behind the metadata is unknown, so the player is shown again to every
     * online player.
     */
    @Override
    public void unvanish(Player player) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            // The player is never shown to themselves.
            if (viewer != player)
                viewer.showPlayer(getPlugin().getOriginal(), player);
        }
    }

    /**
     * The metadata convention has no back location, so there is nothing to save.
     */
    @Override
    public void trySetBackLocation(Player player) {
    }
}
