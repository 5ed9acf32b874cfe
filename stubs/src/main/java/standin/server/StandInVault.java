// Stand-in for the Vault plug-in with an economy plug-in behind it: balances kept in memory, offered as Vault's Economy.
package standin.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * On the server when the system property {@code standin.vault} is true or {@code standin.plugins}
 * names Vault. It registers its
 * economy with the services manager when it is enabled (before the plug-ins that use it).
 */
public class StandInVault extends JavaPlugin implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        ((StandInServer) org.bukkit.Bukkit.getServer()).getServicesManager().register(Economy.class, this, this);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return player != null && getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) return new EconomyResponse(0, player == null ? 0 : getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        setBalance(player, getBalance(player) - amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        setBalance(player, getBalance(player) + amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }
}
