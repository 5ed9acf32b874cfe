package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.teams.PacketTeam;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.teams.PacketTeams;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.ScoreboardSupport;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Publishes per-match nametag prefixes. When scoreboards are supported the teams live in a separate scoreboard per
 * match which is applied to every viewer, and the board they had before is restored afterwards. Otherwise the plugin
 * falls back to sending scoreboard-team packets directly to the match audience.
 */
public class NametagHandler implements Listener {

    /**
     * Marks plugin-made teams; mirrorOwnTeam skips any team with this prefix so they are never
     * copied between boards.
     */
    private static final String TEAM_PREFIX = "pd_";

    /** Team options mirrored from the viewer's own board so their own nametag keeps behaving the way it was set up. */
    private static final Team.Option[] MIRRORED_OPTIONS = {
            Team.Option.NAME_TAG_VISIBILITY,
            Team.Option.COLLISION_RULE,
            Team.Option.DEATH_MESSAGE_VISIBILITY
    };

    @Getter private final PhoenixDuels plugin;
    /**
     * Keyed by identity, so two matches that compare equal still get separate views.
     */
    private final Map<ArenaMatch, MatchView> views = new IdentityHashMap<>();
    /**
     * Each viewer belongs to at most one match view; attaching to another view detaches from the
     * old one first.
     */
    private final Map<UUID, MatchView> viewerIndex = new HashMap<>();

    public NametagHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.plugin.getEventBus().registerListener(this);
    }

    public synchronized void unload() {
        this.plugin.getEventBus().unregisterListener(this);

        for (ArenaMatch match : new ArrayList<>(views.keySet())) {
            closeMatch(match);
        }

        views.clear();
        viewerIndex.clear();
    }

    /**
     * Returns the match's own scoreboard, creating it on first use, or {@code null} when scoreboards are not
     * supported and the plugin is running on the packet fallback.
     */
    public synchronized Scoreboard getMatchScoreboard(ArenaMatch match) {
        if (!ScoreboardSupport.isSupported()) {
            return null;
        }

        MatchView view = view(match);
        return view == null ? null : view.board;
    }

    /**
     * Applies the match's scoreboard to a viewer.
     */
    public synchronized void showMatchScoreboard(ArenaMatch match, Player player) {
        MatchView view = view(match);
        if (view == null || player == null) {
            return;
        }
        attach(view, player);
    }

    /**
     * Stops tracking the match and restores whatever scoreboard every online viewer had before.
     */
    public synchronized void closeMatch(ArenaMatch match) {
        MatchView view = views.remove(match);
        if (view == null) {
            return;
        }

        // Only the index entry pointing at this view is removed, so a viewer already moved to
        // another match stays indexed there.
        for (Map.Entry<UUID, Scoreboard> entry : view.viewers.entrySet()) {
            viewerIndex.remove(entry.getKey(), view);

            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null || !player.isOnline()) {
                continue;
            }

            if (view.board != null) {
                restoreBoard(view, player, entry.getValue());
            } else {
                for (String teamId : view.teams.keySet()) {
                    packets().remove(player, teamId);
                }
            }
        }

        view.viewers.clear();
        view.teams.clear();
    }

    public synchronized void setNametagPreffix(ArenaMatch match, Player target, String teamId, String prefix, ChatColor teamColor) {
        MatchView view = view(match);
        if (view == null || target == null) {
            return;
        }

        attach(view, target);

        // Team names are cut to 16 characters; two ids that share their first 16 characters after
        // the prefix land in the same team.
        String fullTeamId = safeText(TEAM_PREFIX + teamId);

        // Prefixes are cut to 16 characters too, including colour codes, so a colour code can be
        // split at the cut.
        String preffixString = safeText(ChatColor.translateAlternateColorCodes('&', prefix));
        ChatColor color = teamColor == null ? ChatColor.RESET : teamColor;
        String entry = target.getName();

        // On the scoreboard path a player joins only one team on the board, so adding the entry
        // moves it out of any other team.
        if (view.board != null) {
            Team team = view.board.getTeam(fullTeamId);
            if (team == null) {
                team = view.board.registerNewTeam(fullTeamId);
            }

            // Prefix and colour are only written when they change, to avoid needless updates to
            // viewers.
            if (!preffixString.equals(team.getPrefix())) {
                team.setPrefix(preffixString);
            }

            if (team.getColor() != color) {
                team.setColor(color);
            }

            if (!team.hasEntry(entry)) {
                team.addEntry(entry);
            }
            return;
        }

        // On the packet fallback every change must be sent to every online viewer of the match.
        List<Player> audience = view.audience();

        // Move the target out of any sibling team this match owns so each player resolves to one prefix.
        releaseEntry(view, entry, fullTeamId, audience);

        PacketTeam team = view.teams.get(fullTeamId);
        if (team == null) {
            PacketTeam fresh = new PacketTeam(fullTeamId)
                    .setPrefix(preffixString)
                    .setColor(color)
                    .addEntry(entry);

            view.teams.put(fullTeamId, fresh);
            packets().create(audience, fresh);
            return;
        }

        // Works on a copy and only stores it once sent, so the stored team always matches what
        // clients were told.
        PacketTeam updated = team.copy().setPrefix(preffixString).setColor(color);
        if (!updated.sameOptions(team)) {
            view.teams.put(fullTeamId, updated);
            packets().update(audience, updated);
        }

        if (!updated.hasEntry(entry)) {
            updated.addEntry(entry);
            view.teams.put(fullTeamId, updated);
            packets().addEntries(audience, fullTeamId, Collections.singletonList(entry));
        }
    }

    public synchronized void removeNametagPreffix(Player player) {
        if (player == null) {
            return;
        }
        detach(player, true);
    }

    @EventHandler
    public void handlePlayerQuit(PlayerQuitEvent quitEvent) {
        // Locks on this, the same monitor as the synchronized methods, while the listener itself
        // is not synchronized.
        synchronized (this) {
            // The quitting player cannot receive a board or packets, so only the tracking is
            // cleaned up.
            detach(quitEvent.getPlayer(), false);
        }
    }

    private MatchView view(ArenaMatch match) {
        if (match == null) {
            return null;
        }

        MatchView existing = views.get(match);

        // A stopped match with no view gets none, so late calls after closeMatch do not recreate
        // it.
        if (existing == null && !match.isStopped()) {
            // Only matches that are still running get a new view.
            MatchView fresh = new MatchView(ScoreboardSupport.isSupported()
                    ? Bukkit.getScoreboardManager().getNewScoreboard() : null);

            views.put(match, fresh);
            return fresh;
        }

        return existing;
    }

    private void attach(MatchView view, Player player) {
        UUID uniqueId = player.getUniqueId();
        MatchView current = viewerIndex.get(uniqueId);

        // Re-attaching to the same view does nothing, so the board saved on first attach is not
        // overwritten with the match board.
        if (current == view) {
            return;
        }

        if (current != null) {
            detach(player, true);
        }

        viewerIndex.put(uniqueId, view);

        if (view.board != null) {
            // Remember the previous board so it can be restored when the viewer leaves the match.
            Scoreboard replaced = player.getScoreboard();
            view.viewers.put(uniqueId, replaced);

            // Runs before the board switch, so the viewer's own team on their previous board is
            // copied while that board is still theirs.
            mirrorOwnTeam(view.board, replaced, player.getName());

            player.setScoreboard(view.board);
            return;
        }

        // With packets there is no board to restore; null marks the viewer as part of the
        // audience.
        view.viewers.put(uniqueId, null);

        // A late joiner is sent every team already created so they see the same prefixes as the
        // rest.
        for (PacketTeam team : view.teams.values()) {
            packets().create(player, team);
        }
    }

    private void detach(Player player, boolean online) {
        UUID uniqueId = player.getUniqueId();
        MatchView view = viewerIndex.remove(uniqueId);
        if (view == null) {
            return;
        }

        Scoreboard replaced = view.viewers.remove(uniqueId);
        String entry = player.getName();

        if (view.board != null) {
            Team currentTeam = view.board.getEntryTeam(entry);
            if (currentTeam != null) {
                currentTeam.removeEntry(entry);
            }

            if (online) {
                restoreBoard(view, player, replaced);
            }
            return;
        }

        // Team ids are captured before releaseEntry, which may drop empty teams that the leaver
        // must still have removed.
        List<String> ownedTeams = new ArrayList<>(view.teams.keySet());
        releaseEntry(view, entry, null, view.audience());

        if (online) {
            for (String teamId : ownedTeams) {
                packets().remove(player, teamId);
            }
        }
    }

    /**
     * Removes an entry from every match-owned team except one. Teams left with no entries are dropped.
     */
    private void releaseEntry(MatchView view, String entry, String exceptTeamId, List<Player> audience) {
        Iterator<Map.Entry<String, PacketTeam>> iterator = view.teams.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, PacketTeam> teamEntry = iterator.next();
            // A null exceptTeamId matches no key, so the entry is removed from every team.
            if (teamEntry.getKey().equals(exceptTeamId) || !teamEntry.getValue().hasEntry(entry)) {
                continue;
            }

            teamEntry.getValue().removeEntry(entry);

            // Empty teams are dropped so clients and the view do not keep teams with no members.
            if (teamEntry.getValue().getEntries().isEmpty()) {
                iterator.remove();
                packets().remove(audience, teamEntry.getKey());
            } else {
                packets().removeEntries(audience, teamEntry.getKey(), Collections.singletonList(entry));
            }
        }
    }

    /**
     * Hands the viewer back the board they had before this match, or the main scoreboard when none was saved.
     *
     * If the viewer is no longer on the match board, something else took it over and the player is left on it.
     */
    private void restoreBoard(MatchView view, Player player, Scoreboard replaced) {
        // Only a viewer still on the match board is switched back.
        if (player.getScoreboard() != view.board) {
            return;
        }

        // A saved board equal to the match board would keep the viewer on it, so the main
        // scoreboard is used instead.
        if (replaced == null || replaced == view.board) {
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        } else {
            player.setScoreboard(replaced);
        }
    }

    /**
     * Copies the viewer's own team from their previous board onto the match board, so their nametag keeps the
     * formatting it had before.
     *
     * The previous board is only read, never rewritten.
     *
     * Plugin-owned teams are skipped.
     */
    private void mirrorOwnTeam(Scoreboard board, Scoreboard fallback, String entry) {
        // Skipped when the entry already has a team on the match board, so a match prefix is not
        // replaced.
        if (fallback == null || board.getEntryTeam(entry) != null) {
            return;
        }

        Team source = fallback.getEntryTeam(entry);
        if (source == null || source.getName().startsWith(TEAM_PREFIX)) {
            return;
        }

        Team target = board.getTeam(source.getName());
        if (target == null) {
            target = board.registerNewTeam(source.getName());
        }

        target.setPrefix(source.getPrefix());
        target.setSuffix(source.getSuffix());
        target.setColor(source.getColor());
        target.setAllowFriendlyFire(source.allowFriendlyFire());
        target.setCanSeeFriendlyInvisibles(source.canSeeFriendlyInvisibles());

        for (Team.Option option : MIRRORED_OPTIONS) {
            target.setOption(option, source.getOption(option));
        }

        target.addEntry(entry);
    }

    private PacketTeams packets() {
        return Utilities.getNMSFactory().getPacketTeams();
    }

    private String safeText(String preffix) {
        // Example: a 20-character string keeps only its first 16 characters.
        if (preffix.length() > 16) {
            return preffix.substring(0, 16);
        }
        return preffix;
    }

    private static final class MatchView {

        private final Scoreboard board;
        private final Map<String, PacketTeam> teams = new LinkedHashMap<>();
        private final Map<UUID, Scoreboard> viewers = new LinkedHashMap<>();

        private MatchView(Scoreboard board) {
            this.board = board;
        }

        private List<Player> audience() {
            List<Player> players = new ArrayList<>(viewers.size());

            for (UUID uniqueId : viewers.keySet()) {
                Player player = Bukkit.getPlayer(uniqueId);
                if (player != null && player.isOnline()) {
                    players.add(player);
                }
            }

            return players;
        }
    }
}
