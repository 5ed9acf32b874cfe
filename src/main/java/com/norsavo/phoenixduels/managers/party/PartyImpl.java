/*
 * Keeps one party: participants keyed by UUID in join order, a leader, a slot cap, and three kinds
 * of team-picker rosters that are built on first use. A participant is either invited or accepted.
 * Only accepted ones are entered in the static player-to-party lookup table, and only they receive
 * messages and menu refreshes. Adding, removing, accepting and leader changes first check that the
 * party is not disbanded. createParty builds the party, the constructor adds the leader as
 * accepted, and Unsafe.disband removes everyone through removeParticipant before setting the
 * disbanded flag.
 */
package com.norsavo.phoenixduels.managers.party;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.party.PartyCreatedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyDisbandEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantAcceptedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantAddedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantRemovedEvent;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.party.Party;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.registry.menus.generic.party.AbstractPartyTeamPickerMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyInfoLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartySpectatorsListMenu;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PartyImpl implements Party {

    /**
     * Fixed party size in the LITE edition, where slot permissions are not
     * taken into account.
     */
    public static final int LITE_MAX_PARTY_SLOTS = 4;

    /**
     * Shared by every party and holds one entry per accepted player; a ConcurrentHashMap is used
     * so calls from other threads do not corrupt it.
     */
    public static final Map<UUID, PartyImpl> PARTIES_PLAYERS_LOOKUP_TABLE = new ConcurrentHashMap<>();

    @Getter
    private UUID leaderUniqueId;
    @Getter
    @Setter
    private int maximumSlots;
    /**
     * Insertion order keeps the leader first, followed by players in the order they were added.
     */
    private final Map<UUID, Participant> participants;
    @Getter
    private boolean disbanded;
    @Getter
    @Setter
    private ChallengeMatchProfile pendingChallenge;

    /** Hard cap on team groups for the multi-team duel flow. */
    private static final int MULTI_TEAM_MAX_TEAMS = 4;

    /** Per-team rosters for a multi-team duel. Lazily allocated. */
    private List<Set<UUID>> multiTeamAssignments;
    /**
     * Created only by its getter; purgeFromTeamPickers skips it while it is still null.
     */
    private Set<UUID> multiTeamSpectators;

    /** Hard cap on teams for the "Team Fight" layout — exactly two sides. */
    private static final int TEAM_FIGHT_MAX_TEAMS = 2;

    /**
     * Per-team rosters for the "Team Fight" duel flow. Lazily allocated like
     * {@link #multiTeamAssignments}.
     */
    private List<Set<UUID>> teamFightAssignments;
    /**
     * Created only by its getter, in the same way as the multi-team spectator set.
     */
    private Set<UUID> teamFightSpectators;

    /** Whether swapping teams in the team pickers is currently locked. */
    @Getter
    @Setter
    private boolean teamSwappingLocked;

    /** Number of free-for-all groups the FFA picker shows. */
    private static final int FFA_GROUPS = 1;

    /**
     * Per-group FFA rosters for the "FFA" duel layout, split into
     * {@link #FFA_GROUPS} groups. Lazily allocated like
     * {@link #multiTeamAssignments}.
     */
    private List<Set<UUID>> ffaRoster;
    /**
     * Created only by its getter, in the same way as the other spectator sets.
     */
    private Set<UUID> ffaSpectators;

    /**
     * LITE ignores permissions and always gets 4 slots. Otherwise the cap is the configured
     * default plus the bonus of the largest permission the online leader holds. Example: with a
     * default of 4 and permission bonuses of 2 and 5, a leader holding both gets 4 + 5 = 9. An
     * offline leader gets only the default.
     */
    public static PartyImpl createParty(UUID leaderUniqueId) {
        if (Duels.getEdition() == Edition.LITE) {
            return new PartyImpl(leaderUniqueId, LITE_MAX_PARTY_SLOTS);
        }

        int maxSlots = Duels.getConfiguration().getPartyDefaultSlots();
        Player player = Bukkit.getPlayer(leaderUniqueId);
        if (player != null) {
            // Sorting ascending and then reversing gives descending order, so the first match is
            // the largest bonus.
            Duels.getConfiguration().getPartyPermissionSlots().sort(
                    Comparator.comparingInt(SettingsConfiguration.PartySlotsPermission::getAmount));
            Collections.reverse(Duels.getConfiguration().getPartyPermissionSlots());
            for (SettingsConfiguration.PartySlotsPermission partySlotsPermission
                    : Duels.getConfiguration().getPartyPermissionSlots()) {
                if (player.hasPermission(partySlotsPermission.getPermission())) {
                    maxSlots += partySlotsPermission.getAmount();
                    // Stopping here means bonuses do not stack; only the largest bonus held is
                    // added.
                    break;
                }
            }
        }

        return new PartyImpl(leaderUniqueId, maxSlots);
    }

    private PartyImpl(UUID leaderUniqueId, int maximumSlots) {
        this.leaderUniqueId = leaderUniqueId;
        this.maximumSlots = maximumSlots;
        this.participants = new LinkedHashMap<>();

        // The leader goes through addParticipant, so it is registered in the lookup table. This
        // throws if the leader is already in another party. It is skipped when maximumSlots is
        // zero or less.
        this.addParticipant(new Participant(leaderUniqueId, true));
        // The created event fires only after the leader is in place, so listeners see a party that
        // already has its leader.
        new PartyCreatedEvent(this).callEvent();
    }

    @Override
    public boolean addParticipant(Participant participant) {
        checkIfDisbanded();
        // Invited and accepted participants both count against the cap. A full party returns false
        // and fires no event.
        if (this.getParticipants().size() >= maximumSlots)
            return false;

        this.participants.put(participant.getUniqueId(), participant);
        if (participant.isAccepted()) {
            // An accepted participant must not already map to any party, including this one.
            Validate.isTrue(!PARTIES_PLAYERS_LOOKUP_TABLE.containsKey(participant.getUniqueId()), "Player is already in another party");
            PARTIES_PLAYERS_LOOKUP_TABLE.put(participant.getUniqueId(), this);
        }

        new PartyParticipantAddedEvent(this, participant).callEvent();
        return true;
    }

    @Override
    public Participant removeParticipant(UUID uniqueId) {
        checkIfDisbanded();
        Participant participant = participants.remove(uniqueId);
        if (participant != null) {
            // The two-argument remove deletes the lookup entry only while it points at this party.
            // An invited player who belongs to another party keeps that entry.
            PARTIES_PLAYERS_LOOKUP_TABLE.remove(uniqueId, this);
            // Without this step, players who left could still appear in open team-picker menus.
            purgeFromTeamPickers(uniqueId);
            new PartyParticipantRemovedEvent(this, participant).callEvent();
        }
        // Returns null, and fires no event, when the UUID was not in the party.
        return participant;
    }

    /**
     * Drops a player from every team-picker roster (multi-team, team-fight and
     * FFA groups plus their spectator sets) so the menus don't keep players who
     * left.
     */
    private void purgeFromTeamPickers(UUID uniqueId) {
        // Each roster may still be null because the getters create them lazily; untouched rosters
        // are never created here.
        if (multiTeamAssignments != null) {
            for (Set<UUID> team : multiTeamAssignments) {
                team.remove(uniqueId);
            }
        }
        if (multiTeamSpectators != null) {
            multiTeamSpectators.remove(uniqueId);
        }
        if (teamFightAssignments != null) {
            for (Set<UUID> team : teamFightAssignments) {
                team.remove(uniqueId);
            }
        }
        if (teamFightSpectators != null) {
            teamFightSpectators.remove(uniqueId);
        }
        if (ffaRoster != null) {
            for (Set<UUID> group : ffaRoster) {
                group.remove(uniqueId);
            }
        }
        if (ffaSpectators != null) {
            ffaSpectators.remove(uniqueId);
        }
    }

    /**
     * Marks the supplied invited participant as accepted, registering them in the
     * global {@link #PARTIES_PLAYERS_LOOKUP_TABLE}.
     */
    public void setParticipantAccepted(UUID uniqueId) {
        checkIfDisbanded();
        Participant participant = participants.get(uniqueId);
        // Unknown or already-accepted UUIDs are ignored; the lookup check and the event happen
        // only on the first acceptance.
        if (participant != null && !participant.isAccepted()) {
            Validate.isTrue(!PARTIES_PLAYERS_LOOKUP_TABLE.containsKey(uniqueId), "Player is already in another party");
            participant.unsafe().setAccepted(true);
            PARTIES_PLAYERS_LOOKUP_TABLE.put(uniqueId, this);
            new PartyParticipantAcceptedEvent(this, participant).callEvent();
        }
    }

    @Override
    public void setLeaderUniqueId(UUID uniqueId) {
        checkIfDisbanded();
        UUID oldLeaderUniqueId = this.leaderUniqueId;
        if (uniqueId != null) {
            // A non-null leader must pass isMember, while null clears the leader without any
            // check.
            Validate.isTrue(this.isMember(uniqueId), "Player not a member of this party");
            this.leaderUniqueId = uniqueId;
        } else {
            this.leaderUniqueId = null;
        }
    }

    /**
     * Lazily allocates the multi-team roster sets so callers don't need to
     * null-check before adding the first assignment.
     */
    public List<Set<UUID>> getMultiTeamAssignments() {
        // Builds one empty set per team, four in all, on first call. The live list is returned, so
        // callers edit the rosters directly.
        if (multiTeamAssignments == null) {
            multiTeamAssignments = new ArrayList<>(MULTI_TEAM_MAX_TEAMS);
            for (int i = 0; i < MULTI_TEAM_MAX_TEAMS; i++) {
                multiTeamAssignments.add(new LinkedHashSet<>());
            }
        }
        return multiTeamAssignments;
    }

    public Set<UUID> getMultiTeamSpectators() {
        if (multiTeamSpectators == null) {
            multiTeamSpectators = new LinkedHashSet<>();
        }
        return multiTeamSpectators;
    }

    /**
     * Same lazy pattern as the multi-team rosters, but with exactly two sides.
     */
    public List<Set<UUID>> getTeamFightAssignments() {
        if (teamFightAssignments == null) {
            teamFightAssignments = new ArrayList<>(TEAM_FIGHT_MAX_TEAMS);
            for (int i = 0; i < TEAM_FIGHT_MAX_TEAMS; i++) {
                teamFightAssignments.add(new LinkedHashSet<>());
            }
        }
        return teamFightAssignments;
    }

    public Set<UUID> getTeamFightSpectators() {
        if (teamFightSpectators == null) {
            teamFightSpectators = new LinkedHashSet<>();
        }
        return teamFightSpectators;
    }

    /**
     * With FFA_GROUPS at 1, this is a list holding a single roster set.
     */
    public List<Set<UUID>> getFfaRoster() {
        if (ffaRoster == null) {
            ffaRoster = new ArrayList<>(FFA_GROUPS);
            for (int i = 0; i < FFA_GROUPS; i++) {
                ffaRoster.add(new LinkedHashSet<>());
            }
        }
        return ffaRoster;
    }

    public Set<UUID> getFfaSpectators() {
        if (ffaSpectators == null) {
            ffaSpectators = new LinkedHashSet<>();
        }
        return ffaSpectators;
    }

    /**
     * Re-renders the team-picker and spectator menus for every accepted party
     * member except the given one. Quietly no-ops for members who aren't
     * currently viewing those menus.
     */
    public void refreshMultiTeamViewers(UUID exclude) {
        for (Participant participant : getParticipants().values()) {
            // A null exclude skips nobody, because equals(null) is false for a UUID.
            if (!participant.isAccepted() || participant.getUniqueId().equals(exclude)) continue;
            ContainerView view = UiComponents.getPlayerView(participant.getUniqueId());
            if (view == null) continue;
            Object container = view.getContainer();
            // Only team-picker and spectator-list menus are re-rendered; views on any other
            // container are left alone.
            if (container instanceof AbstractPartyTeamPickerMenu
                    || container instanceof PartySpectatorsListMenu) {
                view.updateView();
            }
        }
    }

    /**
     * Re-renders the party info menu for every accepted party member.
     * Quietly no-ops for members who aren't currently on that menu.
     */
    public void refreshPartyMenu() {
        for (Participant participant : getParticipants().values()) {
            if (!participant.isAccepted()) continue;
            ContainerView view = UiComponents.getPlayerView(participant.getUniqueId());
            if (view == null) continue;
            // Only the party info menu is re-rendered; views on other menus are left alone.
            if (view.getContainer() instanceof PartyInfoLayoutMenu) view.updateView();
        }
    }

    @Override
    public void sendMessage(String... message) {
        for (Participant participant : this.getParticipants().values()) {
            if (participant.isAccepted()) {
                // Accepted members who are offline return null here and are skipped.
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                if (player != null) {
                    Translations.send(player, message);
                }
            }
        }
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        // A read-only live view, so it reflects later additions and removals.
        return Collections.unmodifiableMap(this.participants);
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        // Builds a fresh copy on each call in join order, so changes to it do not affect the
        // party.
        Map<UUID, Participant> members = new LinkedHashMap<>();
        this.participants.forEach((uuid, participant) -> {
            if (participant.isAccepted()) {
                members.put(uuid, participant);
            }
        });
        return members;
    }

    private void checkIfDisbanded() {
        Validate.isTrue(!this.disbanded, "Party is disbanded");
    }

    /**
     * Each call returns a new Unsafe bound to this party instance.
     */
    public Unsafe unsafe() {
        return new Unsafe();
    }

    public class Unsafe {

        public void disband() {
            // A second disband returns early, so events are not fired twice.
            if (disbanded) return;
            List<Participant> removedParticipants = new ArrayList<>();
            // Iterates a copy because removeParticipant changes the map while the loop runs.
            for (Participant participant : new ArrayList<>(getParticipants().values())) {
                Participant removed = PartyImpl.this.removeParticipant(participant.getUniqueId());
                if (removed != null) {
                    removedParticipants.add(removed);
                }
            }
            // The flag is set only after the removals, because removeParticipant checks it and
            // would otherwise throw.
            PartyImpl.this.disbanded = true;
            PartyImpl.this.leaderUniqueId = null;
            // The event receives every participant removed here, both invited and accepted.
            new PartyDisbandEvent(PartyImpl.this, removedParticipants).callEvent();
        }
    }

}
