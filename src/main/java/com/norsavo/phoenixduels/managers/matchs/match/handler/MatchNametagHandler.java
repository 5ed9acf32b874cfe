/*
 * Gives each team player a nametag prefix based on their team, and removes those prefixes when the
 * match is destroyed. prepareCustomTags must run first: it sets the initialized flag that
 * onDestroy checks, so a match whose tags were never prepared skips the removal loop. The create,
 * dispose and tick hooks do nothing.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MatchNametagHandler extends MatchComponentHandler {

    private boolean initialized;

    public MatchNametagHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        if (!initialized) {
            return;
        }

        // Resetting the flag first means a second onDestroy call returns early instead of removing
        // the prefixes again.
        initialized = false;

        for (MatchTeamPlayer player : match.getTeamsPlayers()) {
            Player bukkit = player.getBukkit();
            // Players without an online Bukkit player are skipped here, the same way
            // prepareCustomTags skips them.
            if (bukkit == null) {
                continue;
            }

            Duels.getNametagHandler().removeNametagPreffix(bukkit);
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onTick() {

    }

    public void prepareCustomTags() {
        initialized = true;

        for (MatchTeamPlayer player : match.getTeamsPlayers()) {
            MatchTeam team = player.getTeam();

            Player bukkit = player.getBukkit();
            if (bukkit == null) {
                continue;
            }

            String teamKey = team.getColor().name();
            // In FFA modes the name colour is null, so players are not tinted by team colour. The
            // team key and display name are still passed.
            ChatColor nameColor = match.getSettings().isFFA() ? null : team.getColor().getChatColor();
            Duels.getNametagHandler().setNametagPreffix(match, bukkit, teamKey, team.getDisplayName(), nameColor);
        }
    }

}
