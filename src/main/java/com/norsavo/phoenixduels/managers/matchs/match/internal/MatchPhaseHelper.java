/*
 * Implementers supply only getMatch. Every default either delegates straight to that ArenaMatch or
 * is built from those delegates, such as the opponent name list and the per-player console
 * commands, so phases can call match operations without a match prefix.
 */
package com.norsavo.phoenixduels.managers.matchs.match.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Keeps every phase able to read match-level state through short accessors.
 */
public interface MatchPhaseHelper {

    /**
     * The single abstract method: every default reads the match through it.
     */
    ArenaMatch getMatch();

    default MatchState getState() {
        return getMatch().getState();
    }

    default Set<MatchTeamPlayer> getTeamsPlayers() {
        return getMatch().getTeamsPlayers();
    }

    default Set<MatchAbstractPlayer> getConnectedPlayers() {
        return getMatch().getConnectedPlayers();
    }

    default Set<MatchTeamPlayer> getTeamsConnectedPlayers() {
        return getMatch().getTeamsConnectedPlayers();
    }

    default Set<MatchTeamPlayer> getTeamsAlivePlayers() {
        return getMatch().getTeamsAlivePlayers();
    }

    default Set<Player> getTeamsBukkitPlayers() {
        return getMatch().getTeamsBukkitPlayers();
    }

    default List<MatchTeam> getAliveTeams() {
        return getMatch().getAliveTeams();
    }

    default List<MatchTeam> getConnectedTeams() {
        return getMatch().getConnectedTeams();
    }

    default List<MatchTeam> getOppositeTeams(MatchTeam team) {
        return getMatch().getOppositeTeams(team);
    }

    /**
     * Collects the name of each player on each team returned as opposite, team by team, then hands
     * the list to Duels.opponentsDetail for formatting.
     */
    default String getOpponentsDetail(MatchTeam team) {
        List<String> names = new ArrayList<>();
        for (MatchTeam opposite : getOppositeTeams(team)) {
            for (MatchTeamPlayer player : opposite.getPlayers()) {
                names.add(player.getName());
            }
        }
        return Duels.opponentsDetail(names);
    }

    default void sendTitleToPlayers(String title, String subtitle, int in, int mid, int out) {
        getMatch().sendTitleToPlayers(title, subtitle, in, mid, out);
    }

    default void sendTitleToPlayers(MatchTeam team, String title, String subtitle, int in, int mid, int out) {
        getMatch().sendTitleToPlayers(team, title, subtitle, in, mid, out);
    }

    default void sendActionBarToPlayers(String message) {
        getMatch().sendActionBarToPlayers(message);
    }

    default void sendMessageToPlayers(String... message) {
        getMatch().sendMessageToPlayers(message);
    }

    /**
     * Runs every command once for each player with an online Bukkit entity, resolving placeholders
     * against that player. Players without one are skipped entirely. Example: 2 online players and
     * 3 commands give 6 console dispatches.
     */
    default void executeCommands(Collection<MatchTeamPlayer> players, List<String> commands) {
        for (MatchTeamPlayer player : players) {
            final Player bukkit = player.getBukkit();
            if (bukkit == null) {
                continue;
            }

            for (String c : commands) {
                // Only one leading slash is removed, e.g. "/say hi" becomes "say hi", because
                // console dispatch takes the command without a slash.
                final String command = c.startsWith("/") ? c.substring(1) : c;
                final String resolved = Placeholders.setPlaceholders(command, bukkit);
                Duels.getScheduler().dispatchConsoleCommand(resolved);
            }
        }
    }
}
