/*
 * Keeps one FastBoard sidebar per match participant, keyed by player UUID, and fills its title and
 * lines from the mode's scoreboard settings. onCreate builds the boards, onTick animates the title
 * and redraws the lines while a round is running or just ended, and onDestroy deletes the boards.
 * Each redraw goes through buildPlaceholderArray, which gathers built-in and registered custom
 * placeholder values into a flat key/value array for Translations.r. addPlayer and removePlayer
 * swap a single player's board, for example when they reconnect.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixduels.lib.fastboard.adventure.FastBoard;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.CPSPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.PingPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.ArenaScoreboard;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

/**
 * Handles the scoreboard for a match.
 */
public class MatchScoreboardHandler extends MatchComponentHandler {

    /**
     * Holds one board per player UUID; a player has at most one entry, since addPlayer removes the
     * old board before storing a new one.
     */
    private final Map<UUID, FastBoard> boards = new HashMap<>();
    /**
     * Maps a placeholder token to its provider; registering the same token again replaces the
     * earlier provider.
     */
    private final Map<String, PlaceholderProvider> customPlaceholders = new HashMap<>();

    /**
     * Counts the ticks that pass the state check in onTick; it drives both the title animation
     * frame and the update cadence.
     */
    private int deltaTicking;

    public MatchScoreboardHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    public void onCreate() {
        if (!match.getMode().getScoreboard().isEnabled()) {
            return;
        }

        // Removes any boards left from an earlier creation, so that a player never ends up with
        // two sidebars.
        deleteAllScoreboards();

        for (Player player : match.getTeamsBukkitPlayers()) {
            FastBoard board;
            try {
                board = new FastBoard(player);
            } catch (RuntimeException ex) {
                Duels.getLogger().error("Unable to create the match scoreboard for " + player.getName() + ", continuing the match without it", ex);
                // If one player's board fails to build, the error is logged and the loop moves on,
                // so the other players still get their boards.
                continue;
            }
            // The board is filled before it goes into the map, so ticks only ever see boards that
            // already have a title and lines.
            updateTitle(board);
            updateLines(board);
            boards.put(player.getUniqueId(), board);
        }
    }

    @Override
    public void onDestroy() {
        // Skips teardown when the handler was never marked created, so deleting twice does
        // nothing.
        if (!created) {
            return;
        }

        deleteAllScoreboards();
        created = false;
    }

    /**
     * Deletes all the scoreboards.
     */
    private void deleteAllScoreboards() {
        for (FastBoard board : boards.values()) {
            // Boards that were already deleted, such as one removed by removePlayer, are skipped
            // so delete is not called on them again.
            if (!board.isDeleted()) {
                board.delete();
            }
        }
        boards.clear();
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onTick() {
        // In any other match state the counter does not move, so the title animation and line
        // updates both stop.
        if (!match.getState().equals(MatchState.ROUND_IN_PROGRESS) && !match.getState().equals(MatchState.POST_ROUND)) {
            return;
        }

        // Titles refresh on even counts and lines on multiples of 20. Because 20 is even, line
        // updates always happen inside a title pass: counts 0, 20 and 40 refresh both, and count 2
        // refreshes only the title.
        if (deltaTicking % 2 == 0) {
            for (FastBoard board : boards.values()) {
                if (board.isDeleted()) {
                    continue;
                }
                updateTitle(board);
                if (deltaTicking % 20 == 0) {
                    updateLines(board);
                }
            }
        }

        deltaTicking++;
    }

    /**
     * Refreshes the lines of the scoreboards.
     */
    public void refresh() {
        if (!created) {
            return;
        }

        for (FastBoard board : boards.values()) {
            if (board.isDeleted()) {
                continue;
            }
            updateLines(board);
        }
    }

    /**
     * Updates the title of the scoreboard.
     * @param board The scoreboard to update.
     */
    private void updateTitle(FastBoard board) {
        if (board.isDeleted()) {
            return;
        }

        ArenaScoreboard settings = match.getMode().getScoreboard();

        if (settings.getHeaderFrames().isEmpty()) {
            // With no frames configured, the first string of the translated fallback title is
            // shown instead.
            board.updateTitle(RichTextConverter.deserialize(Translations.t("labels.empty-title")[0]));
            return;
        }

        // The counter picks the header frame, and it only advances while the round is in progress
        // or after it, so animation pauses in other states. Titles refresh every 2 ticks, so each
        // refresh advances one frame: with 4 frames, tick 6 shows frame 3.
        String rawTitle = settings.getHeaderFrames().get((deltaTicking / 2) % settings.getHeaderFrames().size());
        MatchTeamPlayer teamPlayer = match.getTeamPlayer(board.getPlayer());
        // A viewer who is not a team player gets the frame with only generic translation and
        // placeholder expansion, without the match values.
        String title = teamPlayer == null ? Translations.r(rawTitle) : Translations.r(rawTitle, buildPlaceholderArray(teamPlayer));

        board.updateTitle(RichTextConverter.deserialize(Placeholders.setPlaceholders(title, board.getPlayer())));
    }

    /**
     * Updates the lines of the scoreboard.
     * @param board The scoreboard to update.
     */
    private void updateLines(FastBoard board) {
        if (board.isDeleted()) {
            return;
        }

        MatchTeamPlayer teamPlayer = match.getTeamPlayer(board.getPlayer());
        // A board whose owner is not a team player keeps its current lines unchanged.
        if (teamPlayer == null) {
            return;
        }
        ArenaScoreboard settings = match.getMode().getScoreboard();

        if (settings.getLines().isEmpty()) {
            // The fallback text is sent to the board at once, while configured lines go through
            // the scheduler below.
            board.updateLines(toComponents(Arrays.asList(Translations.t("labels.empty-description"))));
            return;
        }

        Object[] placeholderArray = buildPlaceholderArray(teamPlayer);

        // Match placeholders are filled first by Translations.r, and the result then goes through
        // the generic player placeholder pass.
        List<String> lines = Placeholders.setPlaceholders(Translations.r(settings.getLines(), placeholderArray), board.getPlayer());
        List<net.kyori.adventure.text.Component> componentLines = toComponents(lines);

        // The text is built on the calling thread and only the board write is scheduled at the
        // player's location. The board is checked again inside the task because it may have been
        // deleted before the task runs.
        Duels.getScheduler().execute(board.getPlayer().getLocation(), () -> {
            if (!board.isDeleted()) {
                board.updateLines(componentLines);
            }
        });
    }

    /**
     * Converts a list of strings to a list of Adventure components.
     * @param lines The lines to convert.
     * @return The list of Adventure components.
     */
    private List<net.kyori.adventure.text.Component> toComponents(List<String> lines) {
        return lines.stream().map(RichTextConverter::deserialize).collect(Collectors.toList());
    }

    /**
     * Builds the placeholder array for the scoreboard.
     * @param teamPlayer The team player.
     * @return The placeholder array.
     */
    private Object[] buildPlaceholderArray(MatchTeamPlayer teamPlayer) {
        MatchTeam team = teamPlayer.getTeam();
        List<String> opponents = new ArrayList<>();
        List<MatchTeam> oppositeTeams = match.getOppositeTeams(teamPlayer.getTeam());
        List<MatchTeamPlayer> oppositePlayers = oppositeTeams.stream()
                .map(MatchTeam::getPlayers)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // The header uses the singular label only when there is exactly one opposing player; zero
        // or several players use the plural label.
        if (oppositePlayers.size() == 1) {
            opponents.add("§f" + Translations.t("labels.opponent")[0] + ":");
        } else {
            opponents.add("§f" + Translations.t("labels.opponents")[0] + ":");
        }

        List<String> opponentPings = new ArrayList<>();
        for (MatchTeamPlayer player : oppositePlayers) {
            if (player.isAlive() && player.isOnline()) {
                // Health is cast to int, so it is truncated: 19.5 shows as 19. Players who are
                // offline or not alive show the translated dead label in upper case.
                opponents.add("§7" + player.getName() + " §a" + (int)player.getHealth() + "§c❤");
            } else {
                opponents.add("§7" + player.getName() + " §c" + Translations.t("labels.dead")[0].toUpperCase());
            }

            // A missing ping value counts as 0, and pings keep the same order as the opponent
            // list: two opponents give "42/0" in %opponent_ping%.
            opponentPings.add(String.valueOf(player.getMetadataOrDefault(PingPlaceholderHandler.PING_METADATA_KEY, 0).asInt()));
        }

        // Only the first opposing player, in team order, feeds the single-opponent placeholders.
        // With no opponents these placeholders are empty strings.
        MatchTeamPlayer firstOpponent = oppositePlayers.isEmpty() ? null : oppositePlayers.get(0);

        Map<String, Object> placeholderMap = new HashMap<>();
        placeholderMap.put("%time_left%", TimeUtil.formatSeconds(match.getSecondsLeft()));
        placeholderMap.put("%opponents%", opponents);
        placeholderMap.put("%opponent%", firstOpponent == null ? "" : firstOpponent.getName());
        placeholderMap.put("%opponent_health%", firstOpponent == null ? "" :
                firstOpponent.isAlive() && firstOpponent.isOnline() ? String.valueOf((int)firstOpponent.getHealth()) :
                        Translations.t("labels.dead")[0].toUpperCase());
        placeholderMap.put("%mode%", match.getMode().getDisplayName());
        placeholderMap.put("%map%", match.getArena().getDisplayName());
        placeholderMap.put("%win_rounds%", match.getRoundsScore(team));
        placeholderMap.put("%lost_rounds%", match.getEnemyRoundsScore(team));
        placeholderMap.put("%rounds_to_win%", match.getRoundsToWin());
        placeholderMap.put("%ping%", teamPlayer.getMetadataOrDefault(PingPlaceholderHandler.PING_METADATA_KEY, 0).asInt());
        placeholderMap.put("%opponent_ping%", String.join("/", opponentPings));
        placeholderMap.put("%cps%", teamPlayer.getMetadataOrDefault(CPSPlaceholderHandler.CPS_METADATA_KEY, 0).asInt());
        placeholderMap.put("%kills%", teamPlayer.getKills());
        placeholderMap.put("%deaths%", teamPlayer.getDeaths());
        placeholderMap.put("%team_kills%", team.getKills());
        placeholderMap.put("%enemy_kills%", match.getEnemyKills(team));

        List<MatchTeam> allTeams = match.getTeams();
        // Team placeholders are numbered from 1 in the order of match.getTeams(): with two teams
        // this yields %team1_kills% through %team2_color%.
        for (int i = 0; i < allTeams.size(); i++) {
            MatchTeam indexedTeam = allTeams.get(i);
            placeholderMap.put("%team" + (i + 1) + "_kills%", indexedTeam.getKills());
            placeholderMap.put("%team" + (i + 1) + "_rounds%", match.getRoundsScore(indexedTeam));
            placeholderMap.put("%team" + (i + 1) + "_color%", indexedTeam.getColor().getChatColor().toString());
        }

        // Custom values are put in after the built-in ones, so a custom token with the same name
        // as a built-in replaces its value. If a provider throws, the error is logged and that
        // token keeps its built-in value or is left out.
        for (Map.Entry<String, PlaceholderProvider> entry : customPlaceholders.entrySet()) {
            try {
                Object value = entry.getValue().apply(teamPlayer, oppositeTeams);
                placeholderMap.put(entry.getKey(), value);
            } catch (Exception e) {
                Duels.getLogger().warn("Error processing custom placeholder " + entry.getKey() + ": " + e.getMessage());
            }
        }

        // The map is flattened into alternating key and value slots, for example three entries
        // give six elements. The pair order follows HashMap iteration order.
        Object[] placeholderArray = new Object[placeholderMap.size() * 2];
        int index = 0;
        for (Map.Entry<String, Object> entry : placeholderMap.entrySet()) {
            placeholderArray[index++] = entry.getKey();
            placeholderArray[index++] = entry.getValue();
        }

        return placeholderArray;
    }

    /**
     * Removes a player from the scoreboard.
     * @param player The player to remove.
     */
    public void removePlayer(Player player) {
        // Taking the board out of the map first means ticks and refreshes stop touching it even
        // before it is deleted.
        FastBoard board = boards.remove(player.getUniqueId());
        if (board != null) {
            board.delete();
        }
    }

    /**
     * Adds a player to the scoreboard.
     * @param player The player to add.
     */
    public void addPlayer(Player player) {
        // Does nothing before creation or when the mode disables the scoreboard, matching the
        // checks used by onCreate and onDestroy.
        if (!created || !match.getMode().getScoreboard().isEnabled()) {
            return;
        }

        // Drops any board the player already had, such as one from before a reconnect, so the new
        // board does not sit alongside a stale one.
        removePlayer(player);

        FastBoard board;
        try {
            board = new FastBoard(player);
        } catch (RuntimeException ex) {
            Duels.getLogger().error("Unable to create the match scoreboard for " + player.getName() + " after reconnecting, continuing the match without it", ex);
            return;
        }
        updateTitle(board);
        updateLines(board);
        boards.put(player.getUniqueId(), board);
    }

    /**
     * Registers a custom placeholder.
     * @param placeholder The placeholder to register.
     * @param provider The placeholder provider.
     */
    public void registerPlaceholder(String placeholder, PlaceholderProvider provider) {
        customPlaceholders.put(placeholder, provider);
    }

    /**
     * Unregisters a custom placeholder.
     * @param placeholder The placeholder to unregister.
     */
    public void unregisterPlaceholder(String placeholder) {
        customPlaceholders.remove(placeholder);
    }

    /**
     * Represents a provider for custom placeholders.
     */
    @FunctionalInterface
    public interface PlaceholderProvider extends BiFunction<MatchTeamPlayer, List<MatchTeam>, Object> {
    }
}
