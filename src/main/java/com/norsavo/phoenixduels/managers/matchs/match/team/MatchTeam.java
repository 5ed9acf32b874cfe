/*
 * Represents one side of an arena match: the constructor picks a display name from the match
 * settings and wraps each given Bukkit player in a MatchTeamPlayer keyed by UUID. That map is the
 * single store every query reads, so getters return copies or filtered lists, kill totals add up
 * every member, and messages go only to members still connected with a live Bukkit handle.
 */
package com.norsavo.phoenixduels.managers.matchs.match.team;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.Metadatable;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.entity.Player;

public class MatchTeam extends Metadatable {
    @Getter private final ArenaMatch match;
    @Getter private final TeamColor color;
    @Getter private final String displayName;
    private final Map<UUID, MatchTeamPlayer> players = new HashMap<>();

    public MatchTeam(ArenaMatch match, TeamColor color, List<Player> players) {
        this.match = match;
        this.color = color;

        // Name precedence: FFA queue first, then FFA, then the UNDEFINED colour, and only
        // otherwise the arena's prefix for this colour.
        if (match.getSettings().isFfaQueue()) {
            this.displayName = Translations.t("queue.ffa.team-name")[0];
        } else if (match.getSettings().isFFA()) {
            this.displayName = "&a[Party]";
        } else if (color.equals(TeamColor.UNDEFINED)) {
            this.displayName = "&f&l[U]";
        } else {
            this.displayName = match.getArena().getTeamPrefix(color);
        }

        for (Player player : players) {
            // Null entries are skipped; a repeated UUID replaces the earlier entry, so each player
            // is held once.
            if (player == null) continue;
            this.players.put(player.getUniqueId(), new MatchTeamPlayer(this, player));
        }
    }

    public MatchTeamPlayer getPlayerOrNull(Player player) {
        return this.players.get(player.getUniqueId());
    }

    public boolean containsPlayer(UUID uniqueId) {
        // Stored values are never null, so this matches a containsKey check.
        return players.get(uniqueId) != null;
    }

    public List<MatchTeamPlayer> getPlayers() {
        // A snapshot in HashMap iteration order, not join order; later changes to the team do not
        // show in it.
        return Collections.unmodifiableList(new ArrayList<>(this.players.values()));
    }

    public List<UUID> getPlayersUniqueId() {
        return Collections.unmodifiableList(new ArrayList<>(this.players.keySet()));
    }

    public List<MatchTeamPlayer> getConnectedPlayers() {
        // Unlike getPlayers, this returns a new mutable list.
        return this.players.values().stream().filter(p -> !p.isDisconnected()).collect(Collectors.toList());
    }

    public List<Player> getBukkitPlayers() {
        // Members whose Bukkit handle is null are dropped after the connection filter.
        return this.getConnectedPlayers().stream().map(MatchTeamPlayer::getBukkit).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public List<MatchTeamPlayer> getAlivePlayers() {
        // Filters only on isAlive, so a disconnected member that is still alive is included.
        return this.players.values().stream().filter(MatchTeamPlayer::isAlive).collect(Collectors.toList());
    }

    public int getKills() {
        // Counts every member, including disconnected ones.
        int sum = 0;
        for (MatchTeamPlayer player : this.players.values())
            sum += player.getKills();
        return sum;
    }

    public String toDisplayString() {
        // Joins member names with ", ", e.g. "A, B", in map iteration order.
        return String.join(", ", this.players.values().stream().map(MatchTeamPlayer::getName).collect(Collectors.toList()).toArray(new String[0]));
    }

    public void sendMessageToPlayers(String... message) {
        // Goes through getBukkitPlayers, so disconnected members receive nothing.
        for (Player player : this.getBukkitPlayers())
            Translations.send(player, message);
    }

}
