// Stand-in for the Bukkit API's Player: an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendActionBar(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    /** The chat-component side of a player; the stand-in server's player overrides it. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }


    void showPlayer(org.bukkit.plugin.Plugin plugin, Player player);


    void setPlayerListHeaderFooter(String header, String footer);

    /** The player's latency in milliseconds. */
    int getPing();

    /** Shows the block at the location as the given data to this player only. */
    void sendBlockChange(org.bukkit.Location location, org.bukkit.block.data.BlockData data);

    /** Shows cracks on the block at the location to this player; progress from 0 to 1. */
    void sendBlockDamage(org.bukkit.Location location, float progress);
}
