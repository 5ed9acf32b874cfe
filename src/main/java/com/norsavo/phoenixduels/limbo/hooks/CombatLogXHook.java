/*
 * Bridges CombatLogX and duels through one anonymous listener registered on the plugin's event
 * bus. Combat tags on a player who is in a match are cancelled unless the match is still
 * NOT_STARTED or in ROUND_START. Before a match starts, every team player is checked against
 * CombatLogX's combat manager, and if one is in combat the start gets a cancel reason naming that
 * player. The CombatLogX instance is looked up once and captured by the listener.
 */
package com.norsavo.phoenixduels.limbo.hooks;

import com.github.sirblobman.combatlogx.api.ICombatLogX;
import com.github.sirblobman.combatlogx.api.event.PlayerPreTagEvent;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchPreStartEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;

public class CombatLogXHook {

    private static PhoenixDuels PLUGIN;

    public static void initialize(PhoenixDuels plugin) {
        PLUGIN = plugin;
        PluginManager pluginManager = Bukkit.getPluginManager();
        ICombatLogX combatLog = (ICombatLogX)pluginManager.getPlugin("CombatLogX");

        plugin.getEventBus().registerListener(new Listener() {
            @EventHandler
            public void onCombatTag(PlayerPreTagEvent event) {
                Player bukkit = event.getPlayer();
                // Players absent from the match lookup table are not in a duel and are left to
                // CombatLogX.
                MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkit.getUniqueId());
                if (player == null) return;

                // Example: in a match whose state is neither NOT_STARTED nor ROUND_START, the tag
                // is cancelled; in those two states it goes through.
                if (player.getMatch().getState() != MatchState.NOT_STARTED && player.getMatch().getState() != MatchState.ROUND_START) {
                    event.setCancelled(true);
                }
            }

            @EventHandler
            public void onCombatTag(MatchPreStartEvent event) {
                // Stops at the first player found in combat, so the reason names only that player;
                // the translation yields an array and only its first line is used.
                for (MatchPlayer player : event.getMatch().getTeamsPlayers()) {
                    if (combatLog.getCombatManager().isInCombat(player.bukkit())) {
                        event.setCancelledReason(Translations.t("match.errors.in-combat", "%player%", player.getName())[0]);
                        break;
                    }
                }
            }
        });
    }

}
