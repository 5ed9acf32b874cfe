// Stand-in for the Bukkit API's Player: an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    void showPlayer(org.bukkit.plugin.Plugin plugin, Player player);
}
