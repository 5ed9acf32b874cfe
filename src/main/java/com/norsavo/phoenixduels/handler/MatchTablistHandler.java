/*
 * Limits which players the members of a match can see to that match's team players and spectators,
 * using Bukkit show and hide, and acts only while tablist scoping is enabled in the configuration.
 * On start, each member is scoped to the match. A joining spectator is scoped, shown to the
 * existing members and, when custom nametags are on, given the spectator prefix. A leaving
 * spectator is hidden from the remaining members and can see every non-ghost player again. A
 * leaving player is only hidden from the members who remain. Ghosts from the ghost handler are
 * never shown by this code, even when they are members. The setting is read on each event, so
 * toggling it affects only later events.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorJoinEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchStartEvent;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MatchTablistHandler implements Listener {

    private final PhoenixDuels plugin;

    public MatchTablistHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.plugin.getEventBus().registerListener(this);
    }

    @EventHandler
    public void onMatchStart(MatchStartEvent event) {
        if (!isEnabled()) {
            return;
        }

        // Each event must carry an ArenaMatch, or the cast throws.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        for (Player player : getArenaMembers(match)) {
            applyScope(player, match);
        }
    }

    @EventHandler
    public void onSpectatorJoin(MatchSpectatorJoinEvent event) {
        if (!isEnabled()) {
            return;
        }

        ArenaMatch match = (ArenaMatch) event.getMatch();
        Player spectator = event.getPlayer();

        // The spectator is scoped first, then revealed to the others; showToExistingMembers skips
        // the spectator itself whether or not it already counts as a member.
        applyScope(spectator, match);
        showToExistingMembers(spectator, match);

        // Every spectator of a match shares the single team id "~spectators", so all of them get
        // the same prefix.
        if (Duels.getConfiguration().isMatchCustomNametagsEnabled()) {
            Duels.getNametagHandler().setNametagPreffix(
                    match,
                    spectator,
                    "~spectators",
                    Duels.getConfiguration().getMatchSpectatorTablistPrefix(),
                    null
            );
        }
    }

    @EventHandler
    public void onSpectatorLeave(MatchSpectatorLeaveEvent event) {
        if (!isEnabled()) {
            return;
        }

        ArenaMatch match = (ArenaMatch) event.getMatch();
        Player spectator = event.getPlayer();

        hideFromRemainingMembers(spectator, match);
        restoreFullVisibility(spectator);
        // This runs even when custom nametags are off; a player without a tracked nametag view is
        // left unchanged.
        Duels.getNametagHandler().removeNametagPreffix(spectator);
    }

    @EventHandler
    public void onMatchPlayerLeave(MatchPlayerLeaveEvent event) {
        if (!isEnabled()) {
            return;
        }

        // Only the remaining members lose sight of the leaver; the leaver's own view is not reset
        // here.
        hideFromRemainingMembers(event.getPlayer(), (ArenaMatch) event.getMatch());
    }

    private boolean isEnabled() {
        return Duels.getConfiguration().isMatchTablistScopingEnabled();
    }

    /**
     * Everyone who currently belongs to the match's arena audience: a team of the match, or one of its spectators.
     */
    private Set<Player> getArenaMembers(ArenaMatch match) {
        // Team players plus any connected player who is spectating; the set drops anyone counted
        // twice.
        Set<Player> members = new HashSet<>(match.getTeamsBukkitPlayers());

        for (MatchAbstractPlayer connectedPlayer : match.getConnectedPlayers()) {
            Player onlinePlayer = connectedPlayer.getBukkit();
            if (onlinePlayer != null && match.isSpectating(onlinePlayer)) {
                members.add(onlinePlayer);
            }
        }

        return members;
    }

    /**
     * Sets the viewer's visibility for one match so they can only see its arena members.
     */
    private void applyScope(Player viewer, ArenaMatch match) {
        Set<Player> members = getArenaMembers(match);

        // Every online player is checked, so a viewer also loses sight of people outside the
        // match. For example, with 10 players online and a match of 2 fighters and 1 spectator, a
        // fighter keeps sight of the other 2 members and has the other 7 hidden.
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (onlinePlayer.equals(viewer)) {
                continue;
            }

            // Ghosts stay hidden even when they are arena members.
            if (members.contains(onlinePlayer) && !Duels.getGhostHandler().isGhost(onlinePlayer)) {
                viewer.showPlayer(PhoenixDuels.getInstance().getOriginal(), onlinePlayer);
            } else {
                viewer.hidePlayer(PhoenixDuels.getInstance().getOriginal(), onlinePlayer);
            }
        }
    }

    /**
     * Reveals one new member to everyone already in the match, unless the new member is a ghost.
     */
    private void showToExistingMembers(Player newMember, ArenaMatch match) {
        if (Duels.getGhostHandler().isGhost(newMember)) {
            return;
        }

        for (Player member : getArenaMembers(match)) {
            if (!member.equals(newMember)) {
                member.showPlayer(PhoenixDuels.getInstance().getOriginal(), newMember);
            }
        }
    }

    /**
     * Only the members lose sight of the leaver; other online players are not touched.
     */
    private void hideFromRemainingMembers(Player leaver, ArenaMatch match) {
        for (Player member : getArenaMembers(match)) {
            if (!member.equals(leaver)) {
                member.hidePlayer(PhoenixDuels.getInstance().getOriginal(), leaver);
            }
        }
    }

    private void restoreFullVisibility(Player player) {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // Ghosts stay hidden, matching what applyScope does.
            if (!onlinePlayer.equals(player) && !Duels.getGhostHandler().isGhost(onlinePlayer)) {
                player.showPlayer(PhoenixDuels.getInstance().getOriginal(), onlinePlayer);
            }
        }
    }

}
