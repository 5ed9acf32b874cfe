/*
 * Represents a team member in a match, with their team, a cage, kill and death counters and the
 * time of the last player damage. restoreState works only once the match has started, while
 * parkForReconnect restores and saves the player with no such check. Both paths end in
 * returnFromArena. setDisconnected and markReconnected flip the alive and disconnected flags in
 * opposite directions.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.PlayerCage;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Collection;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

@Getter
public class MatchTeamPlayer extends MatchAbstractPlayer {

    /**
     * Set from the player's name, and the getter Lombok generates for this class reads this field.
     */
    private String name;
    private final MatchTeam team;
    private final PlayerCage cage;
    private int kills, deaths;
    @Setter
    private volatile long lastPlayerDamageMillis;

    public MatchTeamPlayer(MatchTeam team, Player player) {
        super(team.getMatch(), player);
        // Team members start alive, unlike the base class, which leaves the flag false.
        this.alive = true;
        this.name = player.getName();
        this.team = team;
        this.cage = new PlayerCage(this);
    }

    @Override
    public boolean restoreState() {
        // Before the match has started nothing is restored, and the result is the same false
        // returned for an offline player.
        if (!this.team.getMatch().isStarted()) {
            return false;
        }
        Player bukkit = getBukkit();
        if (bukkit != null) {
            bukkit.setGameMode(oldGamemode);
            ScoreboardSupport.restoreScoreboard(bukkit, oldScoreboard);
            bukkit.setSaturation(oldSaturation);
            bukkit.setLevel(oldLevel);
            bukkit.setExp(oldExp);
            Utilities.getNMSFactory().wrapPlayer(bukkit).setArrowsInBody(0);
            InventoryUtil.clearPlayerActivePotions(bukkit);

            // Three cases: restore on with saving required clears then refills from the cache;
            // restore on without it keeps the current items; restore off just clears.
            boolean inventorySavingRequired = this.match.getMode().isInventorySavingRequired();
            if (!Duels.getConfiguration().isMatchRestoreLastInventory() || inventorySavingRequired) {
                InventoryUtil.clearPlayerInventory(bukkit);
            }

            PlayerData data = null;
            if (Duels.getConfiguration().isMatchRestoreLastInventory() && inventorySavingRequired) {
                data = Duels.getPlayersManager().getCachedDataNow(bukkit);
                data.restoreInventory(bukkit);
                data.restorePotions(bukkit);
            }
            // Called in every case, with null data whenever the cache was not used.
            Duels.getPlayersManager().saveAfterInventoryChange(bukkit, data);

            bukkit.setFireTicks(0);
            bukkit.setMaxHealth(this.oldMaxHealth);
            bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
            bukkit.setFoodLevel(20);
            bukkit.setSaturation(0f);

            returnFromArena(bukkit);
            return true;
        }
        return false;
    }

    /**
     * Restores the player's pre-match state (optionally with their cached inventory
     * and potion effects), saves the player data and sends them back from the arena.
     */
    public void parkForReconnect(Player bukkit) {
        bukkit.setGameMode(oldGamemode);
        ScoreboardSupport.restoreScoreboard(bukkit, oldScoreboard);
        bukkit.setLevel(oldLevel);
        bukkit.setExp(oldExp);
        Utilities.getNMSFactory().wrapPlayer(bukkit).setArrowsInBody(0);
        InventoryUtil.clearPlayerActivePotions(bukkit);
        InventoryUtil.clearPlayerInventory(bukkit);
        if (Duels.getConfiguration().isMatchRestoreLastInventory()) {
            PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
            // Copy the cached items so the live inventory doesn't share instances with the cache.
            ItemStack[] cached = data.getCachedInventory();
            if (cached != null) {
                ItemStack[] copy = new ItemStack[cached.length];
                for (int i = 0; i < cached.length; i++) {
                    // Empty slots stay null, and every other item is cloned.
                    copy[i] = cached[i] == null ? null : cached[i].clone();
                }
                // Written through the NMS factory instead of the Bukkit inventory setter.
                Utilities.getNMSFactory().setInventoryContents(bukkit.getInventory(), copy);
            }
            Collection<PotionEffect> potions = data.getCachedPotionEffects();
            if (potions != null) {
                for (PotionEffect potion : potions) {
                    // Forced so that an effect the player already has is overwritten.
                    bukkit.addPotionEffect(potion, true);
                }
            }
        }
        bukkit.setFireTicks(0);
        bukkit.setMaxHealth(this.oldMaxHealth);
        bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
        bukkit.setFoodLevel(20);
        // Unlike restoreState, this puts back the captured saturation rather than zero.
        bukkit.setSaturation(oldSaturation);
        // Writes the restored player state to disk before the teleport.
        bukkit.saveData();

        returnFromArena(bukkit);
    }

    private void returnFromArena(Player bukkit) {
        // The match state is not checked here: the arena's lobby flag alone decides.
        boolean teleportToLobby = team.getMatch().getArena().isTeleportToLobby();
        Optional<Location> lobbyLocation = Duels.getStorage().getLobbyLocation();

        if (teleportToLobby) {
            if (lobbyLocation.isPresent()) {
                // Once the lobby teleport is issued the method returns, so the old location is not
                // tried.
                Duels.getScheduler().teleport(bukkit, lobbyLocation.get());
                return;
            }
            Translations.send(bukkit, Translations.t("lobby-not-defined"));
        }

        // If returning to the old location fails and a lobby exists, the player is moved there and
        // told why.
        Duels.getScheduler().teleport(bukkit, oldLocation).thenAccept(result -> {
            if (!result && lobbyLocation.isPresent()) {
                Duels.getScheduler().teleport(bukkit, lobbyLocation.get());
                Translations.send(bukkit, Translations.t("match.errors.teleport-last-position"));
            }
        });
    }

    /**
     * Reverses setDisconnected, making the player count as alive again.
     */
    public void markReconnected() {
        this.disconnected = false;
        this.alive = true;
    }

    public void createCage() {
        // Checks that the player is online before the cage is built.
        Validate.isTrue(getBukkit() != null, "Player is not online");
        cage.create();
    }

    @Override
    public void setDisconnected() {
        this.alive = false;
        this.disconnected = true;
    }

    public void destroyCage() {
        cage.destroy();
    }

    @Override
    public boolean isAlive() {
        return !disconnected && alive;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) != null;
    }

    public double getHealth() {
        Player player = Bukkit.getPlayer(uniqueId);
        if (player == null) {
            // An offline player reads as zero health.
            return 0;
        }
        return player.getHealth();
    }

    public TeamColor getTeamColor() {
        return getTeam().getColor();
    }

    public int incrementKill() {
        // Returns the count before the increment: the first call returns 0 and leaves kills at 1.
        return kills++;
    }

    public int incrementDeath() {
        // Same post-increment rule as for kills.
        return deaths++;
    }
}
