package com.norsavo.phoenixduels.sdk.hooks.vault;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The players' money, through the economy registered with Vault.
 */
public class VaultHook extends ServerHook {
    private Economy economy;

    /**
     * @throws IllegalStateException when no economy plug-in registered with Vault
     */
    @Override
    protected void onEnable() {
        // Looked up at each enable, so a reload picks up whichever economy is registered at that
        // time.
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        // Covers both cases: no registration at all, or a registration without a provider object.
        if (registration == null || registration.getProvider() == null)
            throw new IllegalStateException("Vault has no economy plug-in registered");
        this.economy = registration.getProvider();
    }

    @Override
    protected void onDisable() {
        // Cleared so that calls after disable throw instead of using the old economy.
        this.economy = null;
    }

    public boolean hasMoney(OfflinePlayer player, double amount) {
        return economy().has(player, amount);
    }

    /**
     * Takes the amount from the player; false when the economy refused it.
     */
    public boolean remMoney(OfflinePlayer player, double amount) {
        EconomyResponse response = economy().withdrawPlayer(player, amount);
        // A null response from the economy counts as a refusal.
        return response != null && response.transactionSuccess();
    }

    /**
     * Gives the amount to the player; false when the economy refused it.
     */
    public boolean addMoney(OfflinePlayer player, double amount) {
        EconomyResponse response = economy().depositPlayer(player, amount);
        return response != null && response.transactionSuccess();
    }

    /**
     * Every money call goes through here, so a call while the hook is not enabled throws
     * IllegalStateException.
     */
    private Economy economy() {
        if (economy == null)
            throw new IllegalStateException("The Vault hook is not enabled");
        return economy;
    }
}
