/*
 * An unranked profile that is itself a single team, joining MatchProfile and ProfileTeam. Where
 * both parents declare a method, it is declared again here to fix one version. It also declares
 * getSelectedMode and getQueuedData again, unlike the ranked profile. Participant lookup and
 * counting work directly on the single participant map.
 */
package com.norsavo.phoenixduels.api.profiles.types;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.match.Mode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileTeam;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.api.queue.QueueOptions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface UnrankedProfile extends MatchProfile, ProfileTeam {
    @Override
    default ProfileType getType() {
        return ProfileType.UNRANKED;
    }

    @Override
    PlayerMode getPlayerMode();

    @Override
    String getSelectedModeId();

    @Override
    void markAsQueued();

    @Override
    void unmarkAsQueued();

    @Override
    boolean isMarkedAsQueued();

    @Override
    QueueOptions getQueuedOptions();

    @Override
    void sendMessage(String... messages);

    @Override
    UUID getLeaderUniqueId();

    /**
     * Narrows the wildcard map from MatchProfile to the plain Participant map ProfileTeam uses.
     */
    @Override
    Map<UUID, Participant> getParticipants();

    @Override
    default int countParticipants() {
        return getParticipants().size();
    }

    /**
     * Left abstract, so implementers must filter accepted participants themselves; ProfileTeam's
     * default is not inherited.
     */
    @Override
    Map<UUID, Participant> getMembers();

    /**
     * Left abstract for the same reason; ProfileTeam's Bukkit-based default is not inherited.
     */
    @Override
    List<Player> getOnlineMembers();


    @Override
    default Participant getParticipant(UUID uniqueId) {
        // A plain map lookup that gives null for an unknown UUID.
        return getParticipants().get(uniqueId);
    }

    @Override
    Mode getSelectedMode();

    @Override
    QueueData getQueuedData();

    /**
     * Java requires this override because MatchProfile and ProfileTeam each supply a default for
     * it.
     */
    @Deprecated
    @Override
    default boolean containsPendingParticipants() {
        for (Participant participant : getParticipants().values()) {
            if (participant != null && !participant.isAccepted()) return true;
        }
        return false;
    }

    /**
     * Java requires this override too; a participant counts as offline when Bukkit.getPlayer
     * returns null.
     */
    @Deprecated
    @Override
    default boolean containsOfflineParticipants() {
        for (Participant participant : getParticipants().values()) {
            if (participant != null && Bukkit.getPlayer(participant.getUniqueId()) == null) return true;
        }
        return false;
    }
}
