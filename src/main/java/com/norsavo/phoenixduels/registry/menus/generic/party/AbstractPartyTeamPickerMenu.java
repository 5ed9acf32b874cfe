package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Base class for party multi-team pickers. Owns everything the pickers share:
 *
 * <ul>
 *   <li>The team / spectator working set (mutable structures shared
 *       with the caller).</li>
 *   <li>Move helpers ({@link #moveToTeam}, {@link #moveToSpectators},
 *       {@link #moveToLeastFullTeam}) — every call refreshes the other
 *       multi-team viewers of the party.</li>
 *   <li>Selection helpers (metadata key + read/write).</li>
 *   <li>Pane / head / spectator lore builders.</li>
 * </ul>
 */
public abstract class AbstractPartyTeamPickerMenu<T extends ContainerConfiguration>
    extends GenericConfigurableLayout<T> {

  private static final String SELECTED_PLAYER_KEY = "multiteam.selected-player";

  protected final PartyImpl party;
  /** One mutable set per team. */
  protected final List<Set<UUID>> teamMembers;
  /** Mutable spectator set (party members not assigned to any team). */
  protected final Set<UUID> spectators;
  protected final Consumer<ChallengeMatchProfile> onProfileCreate;

  protected AbstractPartyTeamPickerMenu(
      T configuration,
      PartyImpl party,
      List<Set<UUID>> teamMembers,
      Set<UUID> spectators,
      PartyTeamGroup[] initialTeams,
      Consumer<ChallengeMatchProfile> onProfileCreate
  ) {
    super(configuration);
    this.party = party;
    this.teamMembers = teamMembers;
    this.spectators = spectators;
    this.onProfileCreate = onProfileCreate;

    // Seed the team buckets from the formed PartyTeamGroups on the
    // FIRST run only. Re-opens preserve the leader's edits.
    boolean alreadySeeded = teamMembers.stream().anyMatch(s -> !s.isEmpty()) || !spectators.isEmpty();
    // The buckets are treated as already seeded when any team or the spectator set holds someone,
    // so a re-open keeps the leader's edits. If every bucket is empty, the teams are seeded again
    // from initialTeams.
    if (alreadySeeded) return;
    // The bound is the smaller of the bucket count and the group count. Extra buckets stay empty
    // and extra groups are ignored.
    for (int i = 0; i < teamMembers.size() && i < initialTeams.length; i++) {
      teamMembers.get(i).addAll(initialTeams[i].getMembers().keySet());
    }
  }

  // ------------------------------------------------------------------
  // Subclass contracts
  // ------------------------------------------------------------------

  @Override
  public void onOpen(OpenViewContext context) {
    super.onOpen(context);

    // Resolve & apply the (possibly placeholder-laden) menu title.
    context.setContainerTitle(Placeholders.setPlaceholders(
        this.getConfiguration().getSettings().getTitle(),
        context.getViewer()
    ));
  }

  @Override
  public void onPrepare(ContainerView view) {

  }

  /** Cap on team sizes. */
  protected abstract int getMaxMembersPerTeam();

  /**
   * Opens the spectator list menu for the supplied player.
   */
  protected abstract void openSpectatorsListMenu(Player viewer);

  // ------------------------------------------------------------------
  // Shared transformer / state helpers
  // ------------------------------------------------------------------

  /** Currently selected party member, or {@code null} when no selection. */
  protected UUID getSelectedPlayer(ContainerView view) {
    String selectedStr = view.getMetadataOrNull(SELECTED_PLAYER_KEY, String.class);
    // The value is written only by selectPlayer via UUID.toString. UUID.fromString throws on any
    // other format.
    return selectedStr == null ? null : UUID.fromString(selectedStr);
  }

  /** Pane lore differs per role + selection + lock state. */
  protected List<String> buildPaneLore(boolean viewerIsLeader, UUID selectedPlayer, boolean locked) {
    List<String> paneLore = new ArrayList<>();
    paneLore.add("");
    if (viewerIsLeader && selectedPlayer != null) {
      Participant selectedParticipant = party.getMembers().get(selectedPlayer);
      // The selected player may have left the party, so a literal fallback name is used.
      String selectedName = selectedParticipant == null ? "that player" : selectedParticipant.getName();
      // Only the first line of the translation is used.
      paneLore.add(t("party.multiteam.pane-move-here", "%player%", selectedName)[0]);
    } else if (!locked) {
      paneLore.add(t("party.multiteam.pane-join")[0]);
    } else if (viewerIsLeader) {
      paneLore.add(t("party.multiteam.pane-select-first")[0]);
    } else {
      paneLore.add(t("party.multiteam.pane-locked")[0]);
    }
    return paneLore;
  }

  /** Player head lore — embeds the per-player ELO + role +
   *  online / offline status. */
  protected List<String> buildHeadLore(UUID uuid, Participant participant, boolean viewerIsLeader, boolean selected) {
    String role = uuid.equals(party.getLeaderUniqueId()) ? t("party.multiteam.role-leader")[0] : t("party.multiteam.role-member")[0];
    String status = participant.isOnline() ? t("party.multiteam.status-online")[0] : t("party.multiteam.status-offline")[0];

    List<String> lore = new ArrayList<>();
    lore.add("");
    // Only the first line of each translation is used in this lore.
    lore.add(t("party.multiteam.player-elo", "%elo%", getEloLoreValue(uuid))[0]);
    lore.add(t("party.multiteam.player-role", "%role%", role)[0]);
    lore.add(t("party.multiteam.player-status", "%status%", status)[0]);
    if (viewerIsLeader) {
      lore.add("");
      lore.add(selected ? t("party.multiteam.player-selected")[0]
          : t("party.multiteam.player-select")[0]);
    }
    return lore;
  }

  /**
   * Spectator item lore. Surfaces the spectator list, the "view"
   * action and the item's move role (move selected player in / out,
   * join spectators or leave spectators).
   */
  protected List<String> buildSpectatorLore(boolean viewerIsLeader, UUID selectedPlayer, Player viewer) {
    List<String> spectatorLore = new ArrayList<>();
    spectatorLore.add("");
    spectatorLore.addAll(Arrays.asList(t("party.multiteam.spectators-description")));
    spectatorLore.add("");
    if (spectators.isEmpty()) {
      spectatorLore.add("&f" + t("labels.none")[0]);
    } else {
      for (UUID uuid : spectators) {
        Participant spectator = party.getMembers().get(uuid);
        // Spectator UUIDs of players who are no longer party members are skipped in the list but
        // stay in the set.
        if (spectator == null) continue;
        spectatorLore.add(t("party.multiteam.spectators-entry", "%player%", spectator.getName())[0]);
      }
    }
    spectatorLore.add("");
    spectatorLore.add(t("party.multiteam.spectators-view")[0]);
    if (viewerIsLeader && selectedPlayer != null) {
      Participant selectedParticipant = party.getMembers().get(selectedPlayer);
      String selectedName = selectedParticipant == null ? "that player" : selectedParticipant.getName();
      spectatorLore.add(spectators.contains(selectedPlayer)
          ? t("party.multiteam.spectators-move-out", "%player%", selectedName)[0]
          : t("party.multiteam.spectators-move-here", "%player%", selectedName)[0]);
    } else {
      // Without a leader selection, the lore reflects the viewer's own action of joining or
      // leaving the spectators.
      spectatorLore.add(spectators.contains(viewer.getUniqueId())
          ? t("party.multiteam.spectators-leave")[0]
          : t("party.multiteam.spectators-join")[0]);
    }
    return spectatorLore;
  }

  // ------------------------------------------------------------------
  // Working set helpers
  // ------------------------------------------------------------------

  /** Re-aggregates the working set against the live party roster — any
   *  party member without team / spectator slot is surfaced as a
   *  spectator. */
  protected void reconcileNewMembers() {
    // The assigned set is a snapshot taken before the loop adds spectators. Buckets are only added
    // to here: UUIDs that are no longer in the party stay in their team or spectator set.
    Set<UUID> alreadyAssigned = new LinkedHashSet<>(spectators);
    for (Set<UUID> members : teamMembers) alreadyAssigned.addAll(members);

    for (UUID uuid : party.getMembers().keySet()) {
      if (alreadyAssigned.contains(uuid)) continue;
      spectators.add(uuid);
    }
  }

  protected boolean isLocked() { return party.isTeamSwappingLocked(); }

  protected void setLocked(boolean locked) {
    party.setTeamSwappingLocked(locked);
  }

  // ------------------------------------------------------------------
  // Move / click handlers
  // ------------------------------------------------------------------

  protected void selectPlayer(Player viewer, ContainerView view, UUID uuid) {
    // Only the leader can hold a selection, so non-leaders always act on themselves.
    if (!party.isLeader(viewer)) return;
    view.setMetadata(SELECTED_PLAYER_KEY, uuid.toString(), true);
    view.updateView();
  }

  protected void onTeamPaneClick(Player viewer, ContainerView view, int targetIndex) {
    if (party.isLeader(viewer)) {
      UUID selected = getSelectedPlayer(view);
      if (selected != null) {
        moveToTeam(selected, targetIndex, view, viewer);
        return;
      }
    }
    // Viewer (or leader without a selection): only join when unlocked.
    if (!isLocked()) moveToTeam(viewer.getUniqueId(), targetIndex, view, viewer);
  }

  protected void onSpectatorEyeClick(Player viewer, ContainerView view) {
    UUID target;
    if (party.isLeader(viewer)) {
      UUID selected = getSelectedPlayer(view);
      // A leader with no selection toggles their own spectator state.
      target = selected != null ? selected : viewer.getUniqueId();
    } else {
      // Like a pane click, a non-leader can only move themselves when unlocked.
      if (isLocked()) return;
      target = viewer.getUniqueId();
    }
    // A spectator goes to the least-full team, and anyone else goes to the spectators.
    if (spectators.contains(target)) {
      moveToLeastFullTeam(target, view, viewer);
    } else {
      moveToSpectators(target, view, viewer);
    }
  }

  protected void onLockToggleClick(Player viewer, ContainerView view) {
    if (!party.isLeader(viewer)) return;
    // The lock state is stored on the party, so it is shared by every picker of that party and
    // outlasts this view.
    boolean newState = !isLocked();
    setLocked(newState);
    String state = newState ? t("party.multiteam.lock-status-locked")[0]
        : t("party.multiteam.lock-status-unlocked")[0];
    party.sendMessage(t("party.multiteam.notify-lock-toggled", "%state%", state));
    view.updateView();
    // Other viewers are refreshed so their lore reflects the new lock state.
    party.refreshMultiTeamViewers(viewer.getUniqueId());
  }

  // ------------------------------------------------------------------
  // Move helpers — refresh the party's viewers after every call
  // ------------------------------------------------------------------

  protected void moveToTeam(UUID target, int targetIndex, ContainerView view, Player viewer) {
    // Setting previousTeamIndex before the removals below lets the notification name the team the
    // target left. A value of -1 means the target was a spectator or unassigned.
    Set<UUID> team = teamMembers.get(targetIndex);
    if (!team.contains(target)) {
      // The size cap is checked only when the target is not already on this team. On a full team
      // the method returns early, so the selection is kept and no viewers are refreshed.
      if (team.size() >= getMaxMembersPerTeam()) {
        SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, viewer);
        viewer.sendMessage(t("party.multiteam.error-team-full"));
        return;
      }

      int previousTeamIndex = findTeamIndex(target);
      // The target is removed from every team and from the spectators, which keeps each member in
      // at most one bucket.
      for (Set<UUID> members : teamMembers) members.remove(target);
      spectators.remove(target);
      team.add(target);

      // A player who moves themselves gets no notification. Messages for self-moves are sent by
      // the callers instead.
      if (!target.equals(viewer.getUniqueId())) {
        String[] message = previousTeamIndex == -1
            ? t("party.multiteam.notify-moved-to-team", "%team%", getTeamLabel(targetIndex))
            : t("party.multiteam.notify-moved-teams", "%from%", getTeamLabel(previousTeamIndex),
                "%team%", getTeamLabel(targetIndex));
        notify(target, message);
      }
    }

    // The selection is cleared even when the target was already on this team, so clicking that
    // team's pane again also deselects.
    view.removeMetadata(SELECTED_PLAYER_KEY);
    view.updateView();
    // This view was updated directly above, and the party's other multi-team viewers are refreshed
    // here.
    party.refreshMultiTeamViewers(viewer.getUniqueId());
  }

  protected void moveToSpectators(UUID target, ContainerView view, Player viewer) {
    if (!spectators.contains(target)) {
      for (Set<UUID> members : teamMembers) members.remove(target);
      spectators.add(target);

      if (!target.equals(viewer.getUniqueId())) {
        notify(target, t("party.multiteam.notify-moved-to-spectators"));
      } else {
        viewer.sendMessage(t("party.multiteam.notify-self-joined-spectators"));
      }
    }
    view.removeMetadata(SELECTED_PLAYER_KEY);
    view.updateView();
    party.refreshMultiTeamViewers(viewer.getUniqueId());
  }

  protected boolean moveToLeastFullTeam(UUID target, ContainerView view, Player viewer) {
    int targetIndex = -1;
    for (int i = 0; i < teamMembers.size(); i++) {
      Set<UUID> team = teamMembers.get(i);
      if (team.size() >= getMaxMembersPerTeam()) continue;
      // The strict less-than sends ties to the lowest index. For example, with sizes [2, 1, 1] and
      // a cap of 3, index 1 is chosen. Full teams are skipped entirely.
      if (targetIndex == -1 || team.size() < teamMembers.get(targetIndex).size()) targetIndex = i;
    }
    if (targetIndex == -1) {
      SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, viewer);
      viewer.sendMessage(t("party.multiteam.error-all-teams-full"));
      return false;
    }
    // The chosen team is below the cap, so the team-full branch in moveToTeam is not reached.
    moveToTeam(target, targetIndex, view, viewer);
    // moveToTeam sends nothing for a self-move, so the self message is sent here.
    if (target.equals(viewer.getUniqueId())) {
      viewer.sendMessage(t("party.multiteam.notify-self-left-spectators"));
    }
    return true;
  }

  protected int findTeamIndex(UUID uuid) {
    for (int i = 0; i < teamMembers.size(); i++) {
      if (teamMembers.get(i).contains(uuid)) return i;
    }
    return -1;
  }

  /**
   * Offline targets are skipped silently because Bukkit.getPlayer returns null for them.
   */
  static void notify(UUID target, String[] message) {
    Player targetPlayer = Bukkit.getPlayer(target);
    if (targetPlayer != null) targetPlayer.sendMessage(message);
  }

  // ------------------------------------------------------------------
  // Item builders
  // ------------------------------------------------------------------

  /** Returns the per-player ELO string for the lore builders. Reads
   *  the cached {@link PlayerData} and falls back to the
   *  "unavailable" text on a cache miss. */
  protected String getEloLoreValue(UUID uuid) {
    // A player whose data is not cached shows the fallback text instead of a computed rating.
    PlayerData data = Duels.getPlayersManager().getPlayerIfCached(uuid, false);
    if (data == null) return t("party.multiteam.elo-unavailable")[0];
    // A new calculator is built on every call, which happens once per head rendered.
    GlobalRatingCalculator calculator = new GlobalRatingCalculator(Duels.getModesManager());
    return String.valueOf(calculator.calculate(data.getRankingScores()));
  }

  /** Maps a 0-based team slot to its colour. */
  protected Material getPaneMaterial(int index) {
    // Indices 3 and above share yellow. Keep this mapping in step with getTeamLabel so panes and
    // labels match.
    switch (index) {
      case 0: return Material.RED_STAINED_GLASS_PANE;
      case 1: return Material.BLUE_STAINED_GLASS_PANE;
      case 2: return Material.GREEN_STAINED_GLASS_PANE;
      default: return Material.YELLOW_STAINED_GLASS_PANE;
    }
  }

  String getTeamLabel(int index) {
    // Uses the same index-to-colour mapping as getPaneMaterial, with 3 and above labelled yellow.
    switch (index) {
      case 0: return t("party.multiteam.team-red")[0];
      case 1: return t("party.multiteam.team-blue")[0];
      case 2: return t("party.multiteam.team-green")[0];
      default: return t("party.multiteam.team-yellow")[0];
    }
  }
}
