/*
 * Captures a player's state at the moment they join a match, so that a subclass's restoreState can
 * put it back later. The class keeps only the UUID and looks the live player up on each call.
 * Liveness combines two flags: alive, which can be set, and disconnected, which setDisconnected
 * raises. Team and guest subclasses are told apart with instanceof checks.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Metadatable;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

@Getter
public abstract class MatchAbstractPlayer extends Metadatable implements MatchPlayer {

    protected final ArenaMatch match;
    protected final UUID uniqueId;
    protected final String name;
    @Setter
    private Location spawnLocation;
    @Setter
    protected boolean alive;
    protected boolean disconnected;
    protected final Scoreboard oldScoreboard;
    protected final GameMode oldGamemode;
    protected final Location oldLocation;
    protected final int oldLevel;
    protected final float oldSaturation;
    protected final float oldExp;
    protected final double oldMaxHealth;
    protected final double oldHealth;

    public MatchAbstractPlayer(ArenaMatch match, Player player) {
        PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(player);

        this.match = match;
        this.uniqueId = player.getUniqueId();
        this.name = player.getName();
        // When scoreboards are unsupported this stays null, and that null is what the subclasses
        // later pass to ScoreboardSupport.restoreScoreboard.
        this.oldScoreboard = ScoreboardSupport.isSupported() ? player.getScoreboard() : null;
        this.oldLocation = player.getLocation();
        this.oldGamemode = player.getGameMode();
        this.oldLevel = player.getLevel();
        this.oldSaturation = player.getSaturation();
        this.oldExp = player.getExp();
        // Reads the base max-health attribute through the NMS wrapper, not the current maximum.
        this.oldMaxHealth = wrapper.getBaseAttributeValue(PlayerWrapper.Attribute.GENERIC_MAX_HEALTH);
        // Clamped to that base value: a player at 24 health with a base maximum of 20 is stored as
        // 20.
        this.oldHealth = Math.min(player.getHealth(), oldMaxHealth);
    }

    /**
     * Resolved on every call, and null while the player is offline, so restore code checks it
     * before touching the player.
     */
    public Player getBukkit() {
        return Bukkit.getPlayer(uniqueId);
    }

    public OfflinePlayer getOfflineBukkit() {
        return Bukkit.getOfflinePlayer(uniqueId);
    }

    public abstract boolean restoreState();

    /**
     * Clears alive too, so a later reconnect has to reset both flags.
     */
    public void setDisconnected() {
        this.alive = false;
        this.disconnected = true;
    }

    @Override
    public boolean isAlive() {
        // A player counts as alive only if they are still connected and flagged alive.
        return !disconnected && alive;
    }

    /**
     * Casts only when the runtime type matches, and returns null otherwise, so callers must check
     * the result.
     */
    public MatchTeamPlayer asTeamPlayer() {
        return isTeamPlayer() ? (MatchTeamPlayer) this : null;
    }

    public MatchGuestPlayer asGuestPlayer() {
        return isGuestPlayer() ? (MatchGuestPlayer) this : null;
    }

    public boolean isTeamPlayer() {
        return this instanceof MatchTeamPlayer;
    }

    public boolean isGuestPlayer() {
        return this instanceof MatchGuestPlayer;
    }
}
