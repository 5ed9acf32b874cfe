/*
 * Handles a match participant who belongs to no team: it never reports as alive and always has
 * zero kills and deaths. restoreState puts back the captured state and, if configured, the cached
 * inventory and potions. It then sends the player to the lobby or to where they were before the
 * match.
 */
package com.norsavo.phoenixduels.managers.matchs.match.player;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MatchGuestPlayer extends MatchAbstractPlayer {

    public MatchGuestPlayer(ArenaMatch match, Player player) {
        super(match, player);
    }

    @Override
    public boolean restoreState() {
        Player bukkit = getBukkit();
        // An offline player gets nothing restored, and the false result tells the caller so.
        if (bukkit != null) {
            bukkit.setGameMode(oldGamemode);
            ScoreboardSupport.restoreScoreboard(bukkit, oldScoreboard);
            bukkit.setLevel(oldLevel);
            bukkit.setSaturation(oldSaturation);
            bukkit.setExp(oldExp);
            PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);
            wrapper.setArrowsInBody(0);
            InventoryUtil.clearPlayerActivePotions(bukkit);

            // With restore-last-inventory on, the current items are cleared, replaced from the
            // cached PlayerData, and the change is saved.
            if (Duels.getConfiguration().isMatchRestoreLastInventory()) {
                InventoryUtil.clearPlayerInventory(bukkit);
                final PlayerData data = Duels.getPlayersManager().getCachedDataNow(bukkit);
                data.restoreInventory(bukkit);
                data.restorePotions(bukkit);
                Duels.getPlayersManager().saveAfterInventoryChange(bukkit, data);
            }

            bukkit.setFireTicks(0);
            bukkit.setMaxHealth(this.oldMaxHealth);
            // Clamped against the maximum set just above, so a stored value above it cannot be
            // applied.
            bukkit.setHealth(Math.min(oldHealth, bukkit.getMaxHealth()));
            bukkit.setFoodLevel(20);
            bukkit.setSaturation(0f);

            // Looked up once, because both the lobby branch and the teleport fallback below need
            // it.
            Optional<Location> lobbyLocation = PhoenixDuels.getLegacyInstance().getStorage().getLobbyLocation();
            // Before the match starts the arena's lobby setting is ignored and the player goes
            // straight back to their old location.
            if (match.getState() != MatchState.NOT_STARTED) {
                boolean teleportToLobby = match.getArena().isTeleportToLobby();
                if (teleportToLobby) {
                    if (lobbyLocation.isPresent()) {
                        Duels.getScheduler().teleport(bukkit, lobbyLocation.get());
                        return true;
                    }
                    // With no lobby stored, the player gets a message and falls through to the
                    // old-location teleport.
                    Translations.send(bukkit, Translations.t("lobby-not-defined"));
                }
            }

            // The teleport finishes asynchronously. If it fails and a lobby exists, the player is
            // moved there instead. The method returns true without waiting.
            Duels.getScheduler().teleport(bukkit, oldLocation).thenAccept(result -> {
                if (!result && lobbyLocation.isPresent()) {
                    Duels.getScheduler().teleport(bukkit, lobbyLocation.get());
                    Translations.send(bukkit, Translations.t("match.errors.teleport-last-position"));
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isAlive() {
        // Always false, whatever the inherited alive and disconnected flags say.
        return false;
    }

    @Override
    public int getKills() {
        return 0;
    }

    @Override
    public int getDeaths() {
        return 0;
    }
}
