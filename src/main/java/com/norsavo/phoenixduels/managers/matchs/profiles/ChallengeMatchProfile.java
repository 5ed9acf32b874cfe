package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.profiles.types.ChallengeProfile;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a challenge match profile whose sides (FIRST, SECOND, ...) hold the participating groups.
 * <p>
 * This class is responsible for managing the participants in a challenge match, including their selected
 * mode, map, and whether the match is a compact 1v1 or a team fight.
 * </p>
 */
@Getter
public class ChallengeMatchProfile implements ChallengeProfile<ChallengeMatchProfile.ChallengeProfileTeam> {
    @Getter
    private UUID uniqueId = UUID.randomUUID();

    /**
     * The leader of the match profile, which is the one who started the challenge.
     */
    private UUID leaderUniqueId;

    /**
     * Team fight support: up to 4 sides are stored here. Compact 1v1 challenges use only FIRST + SECOND.
     */
    protected final Map<GameTeam, ChallengeProfileTeam> teams = new HashMap<>();

    private String selectedModeId;

    @Setter
    @Nullable
    private String selectedMapId;

    /**
     * Party free-for-all toggle. Only affects the player mode when a party is involved.
     */
    @Setter
    private boolean freeForAllEnabled;

    @Setter
    private boolean externalSpectatorEnabled = true;

    @Setter
    private double moneyWager;

    @Setter
    private boolean itemsBettingEnabled;
    private BettingSession bettingSession;

    private int failedStarts;

    private int roundsToWin;

    private ProfileQueueData queuedData;
    private QueueOptions queuedOptions;

    @Setter
    private boolean disbanded;

    /*
     * Sets the Id of the preferred Mode
     *
     * @param modeId The preferred Mode id
     */
    public void setSelectedModeId(String modeId) {
        // Setting the same id again is a no-op, so the betting session's reserved arena is only
        // touched on a real change.
        if(Objects.equals(this.selectedModeId, modeId)) return;

        // A reserved arena belongs to a live betting session; once the session is over its
        // reservation is not revisited here.
        if(bettingSession != null && !bettingSession.isOver()) {
            PhysicalArena reservedArena = bettingSession.getReservedArena();
            if(reservedArena != null) {
                // A null mode id never matches, so clearing the mode always releases the reserved
                // arena.
                boolean modeMatch = modeId != null && reservedArena.getAllowedModeIds().contains(modeId);
                if(!modeMatch) {
                    MapArenasPool pool = Duels.getMapsManager().getMapPool(reservedArena.getParent());
                    // The arena is returned to its pool only if the pool still holds it as
                    // reserved, so a second release is not attempted.
                    if(pool.isReserved(reservedArena)) pool.markAvailable(reservedArena);
                    bettingSession.setReservedArena(null);
                }
            }
        }

        // The mode id is stored after the arena check so the check compares the reserved arena
        // against the new mode, not the old one.
        this.selectedModeId = modeId;
    }

    /**
     * Creates a challenge between an inviter and an optional opponent of the same group type.
     */
    public ChallengeMatchProfile(@NonNull Group inviter, @Nullable Group opponent) {
        // Both sides must be the same group class, e.g. two parties or two single players, never a
        // party against a single player.
        Validate.isTrue(opponent == null || inviter.getClass().equals(opponent.getClass()), "Inviter and Opponent are not the same type");
        teams.put(GameTeam.FIRST, new ChallengeProfileTeam(GameTeam.FIRST, inviter));
        if (opponent != null) {
            teams.put(GameTeam.SECOND, new ChallengeProfileTeam(GameTeam.SECOND, opponent));
        }
        // The inviter's leader becomes the profile leader even when no opponent is set yet.
        this.leaderUniqueId = inviter.getLeaderUniqueId();
    }

    /**
     * Creates a new team-fight challenge profile with 2-4 groups.
     * The first group occupies FIRST, the second group occupies SECOND, etc.
     *
     * @param groups the list of participating groups (2..4)
     */
    public ChallengeMatchProfile(@NonNull List<? extends Group> groups) {
        // At most 4 groups are taken, and the loop indexes GameTeam.values() in declaration order,
        // so the first group takes the first side.
        Validate.isTrue(groups.size() >= 2 && groups.size() <= 4, "A team fight needs between 2 and 4 teams.");
        GameTeam[] sides = GameTeam.values();
        for (int i = 0; i < groups.size(); i++) {
            teams.put(sides[i], new ChallengeProfileTeam(sides[i], groups.get(i)));
        }
        // The first group's leader leads the whole team fight.
        this.leaderUniqueId = groups.get(0).getLeaderUniqueId();
    }

    public void setOpponent(Group opponent) {
        // An opponent can be set only once; a second call fails instead of replacing the SECOND
        // team.
        Validate.isTrue(!teams.containsKey(GameTeam.SECOND), "Opponent already present");
        teams.put(GameTeam.SECOND, new ChallengeProfileTeam(GameTeam.SECOND, opponent));
    }

    /**
     * @return whether this challenge profile has no opponent team at the SECOND side yet.
     */
    public boolean isFreeForAllEnabled() {
        // This reads the SECOND side, not the freeForAllEnabled field that getPlayerMode uses;
        // true means no opponent has joined yet.
        return !teams.containsKey(GameTeam.SECOND);
    }

    public void setRoundsToWin(int roundsToWin) {
        Mode mode = selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(selectedModeId);
        // With no selected mode, or with the players' own inventories and no keep-inventory rule,
        // only one round is allowed, so a lost inventory cannot carry into a next round.
        if((mode == null || (mode.isPlayerInventoryLoadout() && !mode.containsRule(Rules.KEEP_INVENTORY)))) {
            this.roundsToWin = 1;
            return;
        }

        this.roundsToWin = roundsToWin;
    }

    /**
     * Sets the team leader of the match profile.
     * <p>
     * Updates the leader based on the provided UUID and cancels the queue if the profile is queued.
     *
     * @param leaderUniqueId The UUID of the new leader
     */
    @Override
    public void setLeaderUniqueId(UUID leaderUniqueId) {
        this.leaderUniqueId = leaderUniqueId;
        // Changing the leader of a queued profile removes it from the queue and tells every
        // accepted participant why.
        if(!isMarkedAsQueued()) return;

        sendMessage(Translations.t("match.info.queue-cancelled-leader-changed"));
        Duels.getMatchsManager().removeProfileFromQueue(this, false);
    }

    /**
     * Gets the participant team of a given leader by the people called as leader and the leader
     * itself checking.
     *
     * @param leaderUniqueId UUID of the leader
     * @return The participant team of the leader
     */
    public ChallengeProfileTeam getTeamByLeader(UUID leaderUniqueId) {
        for (ChallengeProfileTeam team : teams.values()) {
            // A party leader is found through the party itself first; other groups fall back to a
            // participant lookup.
            if (team.isPartyGroup()) {
                if (team.getGroup().asParty().getLeaderUniqueId().equals(leaderUniqueId)) {
                    return team;
                }
            }
        }
        // Returns null when the UUID is neither a party leader nor a participant.
        return getTeamByParticipant(leaderUniqueId);
    }

    /**
     * Returns the {@link ChallengeProfileTeam} that contains the given participant/leader UUID,
     * or {@code null} if no such participant exists.
     */
    public ChallengeProfileTeam getTeamByParticipant(UUID participantUniqueId) {
        for (ChallengeProfileTeam team : teams.values()) {
            if (team.getParticipants().containsKey(participantUniqueId)) return team;
        }
        return null;
    }

    /**
     * Returns the game-team side a participant/leader belongs to.
     */
    public GameTeam getParticipantSide(UUID participantUniqueId) {
        for (Map.Entry<GameTeam, ChallengeProfileTeam> entry : teams.entrySet()) {
            if (entry.getValue().getParticipants().containsKey(participantUniqueId)) return entry.getKey();
        }
        return null;
    }

    /**
     * Returns the participant team for the given game-team side.
     *
     * @param side The game-team side.
     * @return The participant team of the given game-team side.
     * @throws NullPointerException If the team is not present.
     */
    public ChallengeProfileTeam getTeam(@NonNull GameTeam side) {
        return Objects.requireNonNull(teams.get(side), "Team is empty");
    }

    /**
     * Returns the team for the given game-team side, or {@code null} if it is not present.
     */
    public ChallengeProfileTeam getTeamOrNull(@NonNull GameTeam team) {
        return teams.get(team);
    }

    /**
     * Returns whether this profile has a team at the given side.
     */
    public boolean containsTeam(@NonNull GameTeam team) {
        return teams.get(team) != null;
    }

    /**
     * Returns the leader of the match profile.
     * <p>
     * This is the participant who started the challenge.
     *
     * @return The leader of the profile, or null if not set
     */
    public Participant getLeader() {
        // Searches members, not participants, so a leader who is a member but not a participant is
        // still found; returns null if absent from every team.
        for(ChallengeProfileTeam team : teams.values()) {
            Participant leader = team.getMembers().get(leaderUniqueId);
            if (leader != null) return leader;
        }

        return null;
    }

    /**
     * Returns the team leader of the match profile.
     * <p>
     * This is the UUID of the participant who started the challenge.
     *
     * @return The UUID of the leader
     * @throws NullPointerException If the leader is not set.
     */
    @Override
    public UUID getLeaderUniqueId() {
        // Throws when no leader is set, so every isLeader overload throws in that case too.
        return Objects.requireNonNull(leaderUniqueId);
    }

    @Override
    public boolean containsPendingParticipants() {
        if(!teams.containsKey(GameTeam.FIRST)) return true;
        // isFreeForAllEnabled is true exactly when SECOND is absent, so this check can never
        // return true; a missing opponent counts as not pending.
        if (!isFreeForAllEnabled() && !teams.containsKey(GameTeam.SECOND)) return true;

        for (ChallengeProfileTeam team : teams.values()) {
            if (team.containsPendingParticipants()) return true;
        }

        return false;
    }

    @Override
    public boolean containsOfflineParticipants() {
        if(!teams.containsKey(GameTeam.FIRST)) return true;
        // Same as for pending participants: a missing SECOND side alone never reports offline
        // participants.
        if (!isFreeForAllEnabled() && !teams.containsKey(GameTeam.SECOND)) return true;

        for (ChallengeProfileTeam team : teams.values()) {
            if (team.containsOfflineParticipants()) return true;
        }

        return false;
    }

    /*
     * Checks if a player is the leader of the match profile.
     * A player is considered the leader if their UUID matches the leaderUniqueId of the match profile.
     *
     * @param player The player to check
     * @return true if the player is the leader, false otherwise
     */
    @Override
    public boolean isLeader(Player player) {
        return getLeaderUniqueId().equals(player.getUniqueId());
    }

    /**
     * Checks if a player is the leader of the match profile.
     * A player is considered the leader if their UUID matches the leaderUniqueId of the match profile.
     * @param leaderUniqueId The UUID of the player to check
     * @return true if the player is the leader, false otherwise
     */
    @Override
    public boolean isLeader(UUID leaderUniqueId) {
        return getLeaderUniqueId().equals(leaderUniqueId);
    }

    /**
     * Checks if a participant is the leader of the match profile.
     * <p>
     * This method compares the UUID of the participant with the leaderUniqueId of the match profile.
     *
     * @param member The participant to check
     * @return true if the participant is the leader, false otherwise
     */
    @Override
    public boolean isLeader(Participant member) {
        return getLeaderUniqueId().equals(member.getUniqueId());
    }

    /**
     * Checks if a player is a participant in the match profile.
     * <p>
     * This method checks if the player's UUID is present in any team of the match profile.
     *
     * @param player The player to check
     * @return true if the player is a participant, false otherwise
     */
    public boolean isParticipant(Player player) {
        return isParticipant(player.getUniqueId());
    }

    /**
     * Checks if a player with the given UUID is a participant in the match profile.
     * <p>
     * This method checks if the player's UUID is present in any team of the match profile.
     *
     * @param playerUniqueId The player to check
     * @return true if the player is a participant, false otherwise
     */
    public boolean isParticipant(UUID playerUniqueId) {
        for (ChallengeProfileTeam team : teams.values()) {
            if (team.getParticipants().containsKey(playerUniqueId)) return true;
        }

        return false;
    }

    public boolean isMember(UUID playerUniqueId) {
        // Checks members rather than participants, unlike isParticipant.
        for (MatchProfileTeam team : teams.values()) {
            if (team.getMembers().containsKey(playerUniqueId)) return true;
        }

        return false;
    }

    public boolean isInventoryEmpty(PlayerInventory inventory) {
        // The contents are padded or cut to 41 slots; padded slots are null and count as empty, so
        // the result is true only if all 41 are null or air.
        ItemStack[] contents = Arrays.copyOf(inventory.getContents(), 41);

        int emptySlots = 0;
        for (ItemStack item : contents) {
            if (item == null || item.getType() == Material.AIR) {
                emptySlots++;
            }
        }

        return emptySlots == contents.length;
    }

    @Override
    public Mode getSelectedMode() {
        // Throws when no mode is selected or the id no longer resolves to a mode; setRoundsToWin
        // resolves the mode itself so it can fall back to one round.
        return Objects.requireNonNull(selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(selectedModeId));
    }

    /**
     * Returns the {@link PlayerMode} for this challenge profile.
     * <p>
     * Any party group among the teams makes it a party mode (FFA or challenge); otherwise it is a solo challenge.
     * </p>
     *
     * @return The PlayerMode for this challenge profile.
     */
    @Override
    public PlayerMode getPlayerMode() {
        boolean anyParty = false;
        for (ChallengeProfileTeam team : teams.values()) {
            // One party on any side makes the whole profile a party mode.
            anyParty |= team.getGroup() instanceof PartyGroup;
        }
        return anyParty ? (freeForAllEnabled ? PlayerMode.PARTY_FFA : PlayerMode.PARTY_CHALLENGE) : PlayerMode.SOLO_CHALLENGE;
    }

    @Override
    public void markAsQueued() {
        Validate.isTrue(!isMarkedAsQueued(), "Profile already marked as queued");
        this.queuedData = new ProfileQueueData(this);
        // The queue options are a snapshot taken at queue time; later map or mode changes do not
        // update them until the profile is queued again.
        this.queuedOptions = new QueueOptions(ProfileType.CHALLENGE, getPlayerMode(), selectedMapId, selectedModeId);
    }

    @Override
    public void unmarkAsQueued() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        queuedData = null;
        queuedOptions = null;
    }

    @Override
    public boolean isMarkedAsQueued() {
        return queuedData != null;
    }

    @Override
    public ProfileQueueData getQueuedData() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        return queuedData;
    }

    @Override
    public QueueOptions getQueuedOptions() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        return queuedOptions;
    }

    public int getRoundsToWin() {
        // Reads never go below 1, even when 0 or a negative value was stored.
        return Math.max(1, roundsToWin);
    }

    /*
     * Sends a message to all participants in the match profile.
     * <p>
     * This method sends the given message to all participants in every team.
     *
     * @param message The message to send
     */
    @Override
    public void sendMessage(String... message) {
        for (ChallengeProfileTeam team : teams.values()) {
            // Each team passes the message only to its accepted, online participants.
            if (team != null) team.sendMessage(message);
        }
    }

    public boolean isCurrentlyBetting() {
        return bettingSession != null && !bettingSession.isOver();
    }

    public boolean isBettingOver() {
        return bettingSession != null && bettingSession.isOver();
    }

    /*
     * Records a failed start attempt for this match profile.
     *
     * @return The updated number of failed starts
     */
    @Override
    public int recordFailedStart() {
        // Counts at profile level, apart from each team's own failed-start counter.
        return ++failedStarts;
    }

    /*
     * Clears the count of failed start attempts for this match profile.
     *
     */
    @Override
    public void clearFailedStarts() {
        failedStarts = 0;
    }

    public boolean isMoneyBetting() {
        // Only a strictly positive wager counts; zero and negative amounts mean no money betting.
        return moneyWager > 0.0D;
    }

    /**
     * Represents a participant team in a challenge match profile.
     * <p>
     * This class contains the group and the participants in the match.
     */
    @Getter
    @Deprecated
    public class ChallengeProfileTeam extends MatchProfileTeam {

        private final GameTeam side;

        /*
         * Creates a new ChallengeProfileTeam with the given side and group.
         *
         * @param side The side of the team
         * @param group The group of the team
         */
        public ChallengeProfileTeam(@NonNull GameTeam side, Group group) {
            super(group);
            this.side = side;
        }
    }

    public class Unsafe {
        /**
         * Replaces the session with no check and without releasing an arena reserved by the
         * previous session.
         */
        public void setBettingSession(BettingSession session) {
            bettingSession = session;
        }
    }

    public Unsafe unsafe() {
        return new Unsafe();
    }
}
