/*
 * Offers a generic vanish hook that reads the "vanished" metadata convention, and only when
 * Essentials is not installed. The provider is silent and reports itself always enabled and
 * compatible. createHook builds a MetadataVanishHook and links it back to this provider.
 */
package com.norsavo.phoenixduels.limbo.hooks.vanish;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.Bukkit;

public class MetadataVanishHookProvider extends AbstractHookProvider {

    public MetadataVanishHookProvider() {
        super("MetadataVanish");
        setDescription("Generic vanish detection via the \"vanished\" metadata convention "
                + "shared by PremiumVanish, SuperVanish, VanishNoPacket, CMI and others.");
        setSilent(true);
    }

    @Override
    public boolean isAvailable() {
        // only available when Essentials is not installed
        return Bukkit.getPluginManager().getPlugin("Essentials") == null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        MetadataVanishHook hook = new MetadataVanishHook();
        // Ties the new hook to the provider that created it.
        hook.unsafe().setProvider(this);
        return hook;
    }
}
