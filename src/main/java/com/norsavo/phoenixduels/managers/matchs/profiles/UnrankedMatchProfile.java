/*
 * Represents a single player or a party waiting for an unranked duel, wrapping either one in a
 * group handed to MatchProfileTeam and keeping the chosen player mode and mode id. Queued state
 * lives entirely in queueData: markAsQueued creates it, unmarkAsQueued drops it, and
 * isMarkedAsQueued tests it for null. getQueuedOptions and getQueuedData only work between those
 * two calls, and marking twice or unmarking a profile that is not queued fails Validate.isTrue.
 */
package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.profiles.types.UnrankedProfile;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.entity.Player;

@Getter
public class UnrankedMatchProfile extends MatchProfileTeam implements UnrankedProfile {

    // Mode id selected when the profile queues for any available mode
    public static final String ANY_MODE_ID = "@any";

    private final MatchsManager manager;
    private final PlayerMode playerMode;
    private final String selectedModeId;

    /**
     * Non-null exactly while the profile is queued; there is no separate flag.
     */
    private ProfileQueueData queueData;

    /**
     * Starts empty and mutable; the class only stores whatever list a caller sets.
     */
    @Getter
    @Setter
    private List<String> anyModeCandidates = new ArrayList<>();

    public UnrankedMatchProfile(MatchsManager manager, @NonNull Player player, PlayerMode playerMode, String modeId) {
        super(new SingletonGroup(player, true));
        this.manager = manager;
        this.playerMode = playerMode;
        this.selectedModeId = modeId;
    }

    public UnrankedMatchProfile(MatchsManager manager, @NonNull PartyImpl party, PlayerMode playerMode, String modeId) {
        super(new PartyGroup(party, true));
        this.manager = manager;
        this.playerMode = playerMode;
        this.selectedModeId = modeId;
    }

    public boolean isAnyMode() {
        return ANY_MODE_ID.equals(selectedModeId);
    }

    /**
     * Static form for untyped values: null or any object that is not an UnrankedMatchProfile gives
     * false.
     */
    public static boolean isAnyMode(Object profile) {
        return profile instanceof UnrankedMatchProfile
                && ((UnrankedMatchProfile) profile).isAnyMode();
    }

    @Override
    public Mode getSelectedMode() {
        // Resolves the id through the modes manager on each call; a null id or an id with no
        // loaded mode makes requireNonNull throw NullPointerException.
        return Objects.requireNonNull(selectedModeId == null
                ? null : Duels.getModesManager().getModeOrNull(selectedModeId));
    }

    @Override
    public QueueOptions getQueuedOptions() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        // Builds a new options object on every call, tagged UNRANKED and carrying the stored
        // player mode and mode id.
        return new QueueOptions(ProfileType.UNRANKED, playerMode, null, selectedModeId);
    }

    @Override
    public ProfileQueueData getQueuedData() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        return queueData;
    }

    @Override
    public void markAsQueued() {
        Validate.isTrue(!isMarkedAsQueued(), "Profile already marked as queued");
        queueData = new ProfileQueueData(this);
    }

    @Override
    public void unmarkAsQueued() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        queueData = null;
    }

    @Override
    public boolean isMarkedAsQueued() {
        return queueData != null;
    }

    @Override
    public UUID getLeaderUniqueId() {
        return getGroup().getLeaderUniqueId();
    }
}
