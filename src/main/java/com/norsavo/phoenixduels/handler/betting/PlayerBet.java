/*
 * An immutable record of one stake: the owner's UUID and name taken when the bet is made, plus the
 * staked item. getPlayer looks the owner up by UUID on each call and returns null while the owner
 * is offline.
 */
package com.norsavo.phoenixduels.handler.betting;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class PlayerBet {

    @Getter private final UUID playerUniqueId;
    @Getter private final String playerName;
    @Getter private final ItemStack itemStack;

    public PlayerBet(Player player, ItemStack itemStack) {
        this.playerUniqueId = player.getUniqueId();
        this.playerName = player.getName();
        this.itemStack = itemStack;
    }

    public Player getPlayer() {
        return Bukkit.getPlayer(playerUniqueId);
    }

}
