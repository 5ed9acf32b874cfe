package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.profiles.types.RankedProfile;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.entity.Player;

/**
 * Represents a Match Profile with exactly one side and which is marked for ranked
 * participation.
 * <p>
 * This class is responsible for managing the members in a ranked match, including
 * its participants and selected mode.
 * </p>
 */
@Getter
public class RankedMatchProfile extends MatchProfileTeam implements RankedProfile {

    private final MatchsManager manager;
    private final PlayerMode playerMode;

    private final String selectedModeId;
    private ProfileQueueData queueData;

    /**
     * Creates a new instance of RankedMatchProfile for a single player.
     *
     * @param player The player of the ranked match
     */
    public RankedMatchProfile(MatchsManager manager, @NonNull Player player, PlayerMode mode, String modeId) {
        // Each ranked profile is its own single team built from a fresh group, so it has one side
        // only.
        super(new SingletonGroup(player, true));
        this.manager = manager;
        this.playerMode = mode;
        this.selectedModeId = modeId;
    }

    public RankedMatchProfile(MatchsManager manager, @NonNull PartyImpl party, PlayerMode mode, String modeId) {
        super(new PartyGroup(party, true));
        this.manager = manager;
        this.playerMode = mode;
        this.selectedModeId = modeId;
    }

    /*
     * Returns the selected mode for this ranked match profile.
     * If no mode is selected, or the mode could not be found, a NullPointerException is thrown.
     *
     * @return The selected mode
     */
    @Override
    public Mode getSelectedMode() {
        // Throws when no mode is set or the id no longer resolves.
        return Objects.requireNonNull(selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(selectedModeId));
    }

    @Override
    public QueueOptions getQueuedOptions() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        // Built fresh on each call with no map, since ranked queues pick the map; it fails when
        // the profile is not queued.
        return new QueueOptions(ProfileType.RANKED, playerMode, null, selectedModeId);
    }

    @Override
    public ProfileQueueData getQueuedData() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        return queueData;
    }

    @Override
    public void markAsQueued() {
        Validate.isTrue(!isMarkedAsQueued(), "Profile already marked as queued");
        this.queueData = new ProfileQueueData(this);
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
        // The leader always comes from the group, so it follows leadership changes in the party.
        return getGroup().getLeaderUniqueId();
    }
}
