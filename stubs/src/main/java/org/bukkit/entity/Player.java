// Stand-in for the Bukkit API's Player: an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    Spigot spigot();

    /** The chat-component side of a player; the stand-in server's player overrides it. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this player");
        }
    }

    void showPlayer(org.bukkit.plugin.Plugin plugin, Player player);
}
