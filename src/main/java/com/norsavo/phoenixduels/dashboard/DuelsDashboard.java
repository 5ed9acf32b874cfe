/*
 * Reports the server to a web dashboard through a WebDashboard instance. start builds that
 * instance, hands it the snapshot and addon suppliers, registers this reporter as a Bukkit
 * listener and publishes it in a static field; stop reverses those steps. ELO changes are buffered
 * per match in eloChanges and merged into the "match.ended" event when the match ends. Queue joins
 * become counters, and FFA deaths arrive through the static ffaDeath.
 */
package com.norsavo.phoenixduels.dashboard;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerChangeEloEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStartEvent;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.api.dashboard.WebDashboard;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Reports a Phoenix Duels server to the web dashboard through the shared {@link WebDashboard}.
 *
 * <p>Reported here: the live game state as a snapshot (modes, maps, active matchmaking queues,
 * running-match count) plus gameplay events (completed matches with per-player ELO changes, queue
 * joins and FFA deaths).
 */
public final class DuelsDashboard implements Listener {

  /**
   * Product identifier passed to WebDashboard.start.
   */
  public static final String PRODUCT = "phoenix-duels";

  /**
   * The running reporter, or null. Being volatile, a reporter set by start is seen by later reads
   * on any thread.
   */
  private static volatile DuelsDashboard active;

  @Getter
  private final WebDashboard dashboard;

  /**
   * Used only to list registered addons. The WeakHashMap behind eloChanges lets a match's buffered
   * entry go away with the match if no end event removes it.
   */
  private final PhoenixDuels plugin;
  // ArenaMatch -> uuid -> [oldElo, newElo]: captured while the match runs, flushed with its result.
  private final Map<Object, Map<UUID, int[]>> eloChanges = Collections.synchronizedMap(new WeakHashMap<>());

  private DuelsDashboard(WebDashboard dashboard, PhoenixDuels plugin) {
    this.dashboard = dashboard;
    this.plugin = plugin;
  }

  public static DuelsDashboard get() {
    return active;
  }

  public static void start(
      org.bukkit.plugin.Plugin bukkit,
      PhoenixDuels plugin,
      String edition,
      SettingsConfiguration settings) {
    // Stopping first means a restart never leaves two listeners registered or two WebDashboards
    // running.
    stop();
    WebDashboard dashboard = WebDashboard.start(
        bukkit,
        plugin.getScheduler(),
        PRODUCT,
        edition,
        settings.getProductLicense(),
        settings.getWebDashboardUrl(),
        settings.isWebDashboardEnabled());
    // No WebDashboard means no reporting. active is already null from stop(), so the command
    // reports the dashboard as disabled.
    if (dashboard == null) {
      return;
    }
    DuelsDashboard reporter = new DuelsDashboard(dashboard, plugin);
    dashboard.snapshots(reporter::snapshot).addons(reporter::addons);
    Bukkit.getPluginManager().registerEvents(reporter, bukkit);
    // Published only after the suppliers and listeners are in place.
    active = reporter;
  }

  public static void stop() {
    // Read once into a local and cleared before teardown, so ffaDeath and get() stop seeing this
    // reporter while it is unregistered and stopped.
    DuelsDashboard current = active;
    active = null;
    if (current != null) {
      HandlerList.unregisterAll(current);
      current.dashboard.stop();
    }
  }

  /** Reports an FFA death; the killer is left out when absent or the victim itself. */
  public static void ffaDeath(String arena, Player victim, Player killer) {
    DuelsDashboard current = active;
    if (current == null || victim == null) {
      return;
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("arena", arena);
    data.put("victim", victim.getUniqueId().toString());
    data.put("victim_name", victim.getName());
    // Identity comparison: a self-kill is reported with no killer fields.
    if (killer != null && killer != victim) {
      data.put("killer", killer.getUniqueId().toString());
      data.put("killer_name", killer.getName());
    }
    current.dashboard.event("ffa.death", data);
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onElo(MatchPlayerChangeEloEvent event) {
    // The match is the buffer key and the player's UUID the inner key, so events missing either
    // are dropped.
    if (event.getMatch() == null || event.getPlayer() == null) {
      return;
    }
    // A later change for the same player in the same match overwrites the earlier one, keeping
    // only the latest before/after pair.
    eloChanges
        .computeIfAbsent(event.getMatch(), k -> new HashMap<>())
        .put(event.getPlayer().getUniqueId(), new int[]{event.getOldElo(), event.getNewElo()});
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQueue(ProfileQueueStartEvent event) {
    MatchProfile profile = event.getProfile();
    if (profile == null) {
      return;
    }
    // Counter key is "<mode id>/<lower-case profile type>", with an empty type part when the
    // profile has no type.
    dashboard.count(
        "queue.joined",
        profile.getSelectedModeId() + "/"
            + (profile.getType() == null ? "" : profile.getType().name().toLowerCase()));
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onMatchEnd(MatchEndEvent event) {
    // Only ArenaMatch results are reported. Any other match's buffered ELO entry is left to the
    // weak map.
    if (!(event.getMatch() instanceof ArenaMatch)) {
      return;
    }
    ArenaMatch match = (ArenaMatch) event.getMatch();
    // Removing the entry both empties the buffer and fetches it. It is null when no ELO event
    // arrived for this match.
    Map<UUID, int[]> elo = eloChanges.remove(match);

    Map<String, Object> data = new LinkedHashMap<>();
    List<Map<String, Object>> players = new ArrayList<>();
    MatchTeam winner = match.getWinnerTeam();
    List<MatchTeam> teams = match.getTeams();
    // The loop index is reported as the team number, so teams are numbered 0, 1, … in getTeams()
    // order.
    for (int index = 0; index < teams.size(); index++) {
      MatchTeam team = teams.get(index);
      // With no winner every team gets "draw"; otherwise only the team equal to the winner gets
      // "win".
      String result = winner == null ? "draw" : winner.equals(team) ? "win" : "loss";
      for (MatchTeamPlayer player : team.getPlayers()) {
        Map<String, Object> entry = new LinkedHashMap<>();
        int[] change = elo == null ? null : elo.get(player.getUniqueId());
        entry.put("uuid", player.getUniqueId().toString());
        entry.put("name", player.getName());
        entry.put("team", index);
        entry.put("result", result);
        entry.put("kills", player.getKills());
        entry.put("deaths", player.getDeaths());
        // ELO fields appear only for players whose change was captured during the match.
        if (change != null) {
          entry.put("elo_before", change[0]);
          entry.put("elo_after", change[1]);
        }
        players.add(entry);
      }
    }
    Mode mode = match.getMode();
    PhysicalArena arena = match.getArena();
    data.put("mode", mode == null ? null : mode.getIdentifier());
    data.put("mode_name", mode == null ? null : plain(mode.getDisplayName()));
    data.put("map", arena == null ? null : arena.getIdentifier());
    data.put(
        "type",
        match.getSettings().getProfileType() == null
            ? null
            : match.getSettings().getProfileType().name().toLowerCase());
    data.put(
        "player_mode",
        match.getSettings().getPlayerMode() == null
            ? null
            : match.getSettings().getPlayerMode().name().toLowerCase());
    data.put("bet", match.getSettings().getMoneyBet());
    // Duration runs from the match start to the moment this handler runs. It is reported as 0 when
    // no positive start time was recorded.
    data.put("duration", match.getStartMillis() > 0 ? System.currentTimeMillis() - match.getStartMillis() : 0L);
    data.put("draw", winner == null);
    data.put("players", players);
    dashboard.event("match.ended", data);
  }

  /** The live game state reported as the dashboard snapshot. */
  private JsonObject snapshot() {
    // Each manager may be null; a missing one leaves its array empty, or live_matches at 0.
    JsonObject root = new JsonObject();
    JsonArray modes = new JsonArray();
    JsonArray queues = new JsonArray();
    JsonArray maps = new JsonArray();
    if (Duels.getModesManager() != null) {
      for (Mode mode : Duels.getModesManager().getModes()) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", mode.getIdentifier());
        entry.addProperty("name", plain(mode.getDisplayName()));
        entry.addProperty("enabled", mode.isEnabled());
        modes.add(entry);
      }
    }
    if (Duels.getMapsManager() != null) {
      for (String map : Duels.getMapsManager().getMapsIdentifier()) {
        maps.add(map);
      }
    }
    int live = 0;
    if (Duels.getMatchsManager() != null) {
      live = Duels.getMatchsManager().getMatchs().size();
      // One queue object per QueueOptions key, with the number of players currently queued in that
      // matchmaker.
      for (Map.Entry<QueueOptions, ? extends QueueMatchmaker<?>> entry : Duels.getMatchsManager().getQueues().entrySet()) {
        QueueOptions options = entry.getKey();
        JsonObject queue = new JsonObject();
        queue.addProperty("mode", options.getModeId());
        queue.addProperty("map", options.getMapId());
        queue.addProperty(
            "type",
            options.getProfileType() == null ? null : options.getProfileType().name().toLowerCase());
        queue.addProperty(
            "player_mode",
            options.getPlayerMode() == null ? null : options.getPlayerMode().name().toLowerCase());
        queue.addProperty("queued", entry.getValue().countQueuedPlayers());
        queues.add(queue);
      }
    }
    root.add("modes", modes);
    root.add("maps", maps);
    root.add("queues", queues);
    root.addProperty("live_matches", live);
    return root;
  }

  /**
   * Names of every addon in the plugin's addon registry, sent as the dashboard's addon list.
   */
  private Collection<String> addons() {
    List<String> names = new ArrayList<>();
    for (Addon addon : plugin.getAddonRegistry().getAddonsLookupMap().values()) {
      names.add(addon.getName());
    }
    return names;
  }

  private static String plain(String text) {
    // Ampersand codes are translated before stripping so they are removed too, e.g. "&aDuel "
    // becomes "Duel".
    return text == null ? null : ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text)).trim();
  }
}
