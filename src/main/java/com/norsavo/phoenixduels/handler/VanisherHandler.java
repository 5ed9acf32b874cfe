/*
 * Tracks "ghost" players by uuid and makes them invisible: collision is turned off, an
 * invisibility effect is applied, and the ghost is hidden from every non-ghost, while ghosts still
 * see each other. addGhost and removeGhost do nothing when the player is already in the requested
 * state. Each one changes the set only after its visibility loop, so the loop's ghost checks see
 * the other ghosts and never the player being changed. Players who join have the current ghosts
 * hidden from them. A ghost who quits is fully reverted, and unload reverts every online ghost, so
 * ghost state does not survive a reconnect or an unload.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VanisherHandler implements Listener {

    private final PhoenixDuels plugin;
    /**
     * A plain HashSet with no locking.
     */
    private final Set<UUID> ghosts = new HashSet<>();

    public VanisherHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.plugin.getEventBus().registerListener(this);
    }

    public void unload() {
        // Iterates over a copy because removeGhost removes ids from the set; ids of offline
        // players are dropped by the clear that follows.
        for (UUID uuid : new ArrayList<>(ghosts)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeGhost(player);
            }
        }
        ghosts.clear();
    }

    public boolean isGhost(Player player) {
        return this.ghosts.contains(player.getUniqueId());
    }

    public void setGhost(Player player, boolean isGhost) {
        if (isGhost) {
            addGhost(player);
        } else {
            removeGhost(player);
        }
    }

    private void addGhost(Player player) {
        if (!this.ghosts.contains(player.getUniqueId())) {
            Utilities.getNMSFactory().wrapPlayer(player).setCollidable(false);

            // Duration is given in ticks, and Integer.MAX_VALUE keeps the effect on until
            // removeGhost removes it.
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 15));

            for (Player otherPlayer : Bukkit.getOnlinePlayers()) {
                if (otherPlayer.getUniqueId().equals(player.getUniqueId())) continue;

                // The new ghost gains sight of existing ghosts, and non-ghosts lose sight of it;
                // the other ghosts' view of the new ghost is left as it was.
                if (this.ghosts.contains(otherPlayer.getUniqueId())) {
                    player.showPlayer(PhoenixDuels.getInstance().getOriginal(), otherPlayer);
                } else {
                    otherPlayer.hidePlayer(PhoenixDuels.getInstance().getOriginal(), player);
                }
            }

            this.ghosts.add(player.getUniqueId());
        }
    }

    private void removeGhost(Player player) {
        if (this.ghosts.contains(player.getUniqueId())) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);

            Utilities.getNMSFactory().wrapPlayer(player).setCollidable(true);

            for (Player otherPlayer : Bukkit.getOnlinePlayers()) {
                if (otherPlayer.getUniqueId().equals(player.getUniqueId())) continue;

                // This mirrors addGhost: the former ghost loses sight of the remaining ghosts, and
                // non-ghosts see it again.
                if (this.ghosts.contains(otherPlayer.getUniqueId())) {
                    player.hidePlayer(PhoenixDuels.getInstance().getOriginal(), otherPlayer);
                } else {
                    otherPlayer.showPlayer(PhoenixDuels.getInstance().getOriginal(), player);
                }
            }

            this.ghosts.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void handlePlayerJoin(PlayerJoinEvent joinEvent) {
        // The joining player hides each ghost that is online; ghost ids whose player is not found
        // are skipped.
        for (UUID ghostUUID : this.ghosts) {
            Player ghost = Bukkit.getPlayer(ghostUUID);
            if (ghost != null) {
                joinEvent.getPlayer().hidePlayer(PhoenixDuels.getInstance().getOriginal(), ghost);
            }
        }
    }

    @EventHandler
    public void handlePlayerQuit(PlayerQuitEvent quitEvent) {
        Player player = quitEvent.getPlayer();
        // Reverting on quit means a ghost who rejoins comes back as a normal player with no stale
        // hide state.
        if (this.ghosts.contains(player.getUniqueId())) {
            removeGhost(player);
        }
    }
}
