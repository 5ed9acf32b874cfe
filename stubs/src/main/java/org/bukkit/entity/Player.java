// Stand-in for the Bukkit API's Player: an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    Spigot spigot();

    /** The chat-component side of a player; the stand-in server's player overrides it. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this player");
        }

        /** Respawns the player when dead. */
        public void respawn() {
            throw new UnsupportedOperationException("Not supported by this player");
        }
    }

    void showPlayer(org.bukkit.plugin.Plugin plugin, Player player);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendActionBar(String message);

    void setPlayerListHeaderFooter(String header, String footer);

    /** The player's latency in milliseconds. */
    int getPing();

    /** Shows the block at the location as the given data to this player only. */
    void sendBlockChange(org.bukkit.Location location, org.bukkit.block.data.BlockData data);

    /** Shows cracks on the block at the location to this player; progress from 0 to 1. */
    void sendBlockDamage(org.bukkit.Location location, float progress);

    void playSound(Location location, Sound sound, float volume, float pitch);

    /**
     * Shows particles to this player only: count of them around the location, spread by the
     * offsets, with the given speed (extra) and the particle's data (null for none).
     */
    <T> void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    /** Hides the player from this one (tab list and world) until showPlayer. */
    void hidePlayer(org.bukkit.plugin.Plugin plugin, Player player);

    boolean canSee(Player player);

    void setAllowFlight(boolean flight);

    void setFlying(boolean value);

    boolean isSneaking();

    int getLevel();

    void setLevel(int level);

    /** Progress to the next level, from 0 to 1. */
    float getExp();

    void setExp(float exp);

    /** Writes the player's data to the world's player file. */
    void saveData();

    /** Sends the inventory to the client again. */
    void updateInventory();

    /** Sends the list of commands the player may use again. */
    void updateCommands();

    /** Says the message in chat, or runs it as a command when it starts with '/'. */
    void chat(String message);

    java.net.InetSocketAddress getAddress();

    org.bukkit.scoreboard.Scoreboard getScoreboard();

    void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard);

    /** Opens the written book for the player to read. */
    void openBook(org.bukkit.inventory.ItemStack book);
}
