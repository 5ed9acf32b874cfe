/*
 * A ranked profile that is itself a single team, joining MatchProfile and ProfileTeam. Several
 * methods come from both parents, so they are declared again here to settle which version applies.
 * getParticipant and countParticipants read straight from the one participant map.
 */
package com.norsavo.phoenixduels.api.profiles.types;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileTeam;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.queue.QueueOptions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface RankedProfile extends MatchProfile, ProfileTeam {
    @Override
    default ProfileType getType() {
        return ProfileType.RANKED;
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
     * Narrows MatchProfile's wildcard map to the exact type ProfileTeam declares, which both
     * parents accept.
     */
    @Override
    Map<UUID, Participant> getParticipants();

    /**
     * Declared abstract, so ProfileTeam's filtering default is not inherited and implementers must
     * supply it.
     */
    @Override
    List<Player> getOnlineMembers();

    @Override
    default Participant getParticipant(UUID uniqueId) {
        return getParticipants().get(uniqueId);
    }

    @Override
    default int countParticipants() {
        return getParticipants().size();
    }

    /**
     * Declared abstract as well; the LinkedHashMap filter in ProfileTeam does not apply here.
     */
    @Override
    Map<UUID, Participant> getMembers();

    /**
     * Both parents provide a default for this method, so Java requires an override; the body
     * matches both.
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
     * Overridden for the same reason: both parents provide a default for this method.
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
