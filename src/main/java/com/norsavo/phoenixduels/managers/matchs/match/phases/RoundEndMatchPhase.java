/*
 * Sits between two rounds or before the match finishes. start moves the round counter forward and
 * picks ROUND_START when rounds remain and at least two teams are connected, or FINISHED
 * otherwise. stop clears the title and action bar and resets player state. Between rounds it also
 * takes players out of spectator mode and restores kept inventories. It then disposes the match's
 * component handlers and can regenerate the arena.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RoundEndMatchPhase extends AbstractMatchPhase {

    public RoundEndMatchPhase(ArenaMatch arenaMatch, MatchState oldState) {
        super(arenaMatch, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.ROUND_END;
    }

    @Override
    public void start() {
        // The counter is incremented first, so the rounds-left check below already counts the
        // round that just ended.
        match.setCurrentRound(match.getCurrentRound() + 1);

        if(match.getRoundsLeft() > 0 && getConnectedTeams().size() >= 2)
            changeState(MatchState.ROUND_START);
        else
            changeState(MatchState.FINISHED);

        // The scoreboard is refreshed after the state change, so it shows the new round number.
        match.getScoreboardHandler().refresh();
    }

    @Override
    public void tick() {}

    @Override
    public void stop() {
        // Sending just a colour code as title, subtitle and action bar replaces any countdown or
        // draw text still on screen.
        sendTitleToPlayers("§a", "§a", 0, 1, 0);
        sendActionBarToPlayers("§a");

        // This is the same check as in start, so the branch matches the next state. Between
        // rounds, each connected team player is reset for the next round.
        if(match.getRoundsLeft() > 0 && getConnectedTeams().size() >= 2) {
            for (MatchAbstractPlayer mplayer : getTeamsConnectedPlayers()) {
                Player player = mplayer.getBukkit();
                if(player == null)
                    continue;

                PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(player);

                player.setItemInUseTicks(0);
                player.setFireTicks(0);
                playerWrapper.setArrowsInBody(0);

                if(match.getSpectatorHandler().isSpectating(player))
                    match.getSpectatorHandler().leaveSpectator(player);

                // The inventory is cleared before the cached contents are written, so nothing from
                // the last round is kept. Players with no cached inventory keep what they have.
                if(match.getMode().isKeepInventoryEnabled()) {
                    PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
                    ItemStack[] cachedInventory = data.getPlayerHolder().getCachedInventory();
                    if (cachedInventory != null) {
                        InventoryUtil.clearPlayerInventory(player);
                        Utilities.getNMSFactory().setInventoryContents(player.getInventory(), cachedInventory);
                    }
                }
            }
        } else {
            // When the match is finishing, only usage and arrows are reset and spectators are
            // released. Fire ticks and inventory are left alone.
            for (MatchAbstractPlayer mplayer : getConnectedPlayers()) {
                Player player = mplayer.getBukkit();
                if(player == null)
                    continue;

                PlayerWrapper playerWrapper = Utilities.getNMSFactory().wrapPlayer(player);

                player.setItemInUseTicks(0);
                playerWrapper.setArrowsInBody(0);

                if(match.getSpectatorHandler().isSpectating(player))
                    match.getSpectatorHandler().leaveSpectator(player);
            }
        }

        // Every component handler of the match is disposed on each round end, whether the match
        // continues or finishes.
        match.getHandlers().values().forEach(MatchComponentHandler::dispose);

        if(match.isPostRoundRegeneration()) {
            // The arena-cleared flag is reset before regenArena is called.
            match.setArenaAlreadyCleared(false);
            match.regenArena();
        }
    }
}
