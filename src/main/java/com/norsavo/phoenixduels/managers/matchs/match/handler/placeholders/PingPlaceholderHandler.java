/*
 * Every 20 ticks, reads each connected team player's ping through the NMS player wrapper and
 * stores it in the player's metadata under the ping key. No listeners are involved. Destroying or
 * disposing the handler removes that key from the players connected at that moment.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import org.bukkit.entity.Player;

public class PingPlaceholderHandler extends MatchComponentHandler {

    public static String PING_METADATA_KEY = "player-ping";

    /**
     * Counts onTick calls, so ping is refreshed on ticks 0, 20, 40 and so on.
     */
    private int deltaTicking;

    public PingPlaceholderHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onDestroy() {
        onDispose();
    }

    @Override
    protected void onDispose() {
        // Only players currently connected are cleaned. A player who disconnected earlier keeps
        // the key.
        for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {
            player.removeMetadata(PING_METADATA_KEY);
        }
    }

    @Override
    protected void onTick() {
        if (deltaTicking % 20 == 0) {
            for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {
                final Player bukkit = player.getBukkit();
                // Players without an online Bukkit entity keep their last published ping.
                if (bukkit == null) {
                    continue;
                }

                final PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);
                int ping = wrapper.getPing();

                player.setMetadata(PING_METADATA_KEY, ping);
            }
        }

        deltaTicking++;
    }
}
