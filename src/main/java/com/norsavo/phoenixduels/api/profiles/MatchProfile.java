/*
 * Describes a match request as queue and match code see it: type, player mode, selected mode,
 * queue flag and options, leader and participants. markAsQueued and unmarkAsQueued set the state
 * that isMarkedAsQueued reads. The participant and member maps use wildcard types so that subtypes
 * can narrow them.
 */
package com.norsavo.phoenixduels.api.profiles;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.match.Mode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.api.queue.QueueOptions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface MatchProfile {
    ProfileType getType();

    PlayerMode getPlayerMode();

    String getSelectedModeId();

    Mode getSelectedMode();

    void markAsQueued();

    void unmarkAsQueued();

    boolean isMarkedAsQueued();

    QueueOptions getQueuedOptions();

    QueueData getQueuedData();

    void sendMessage(String... messages);

    int recordFailedStart();

    void clearFailedStarts();

    UUID getLeaderUniqueId();

    /**
     * Because of the wildcard, callers can read entries as Participant but cannot put into the
     * map.
     */
    Map<UUID, ? extends Participant> getParticipants();

    <T extends Participant> T getParticipant(UUID uniqueId);

    int countParticipants();

    Map<UUID, ? extends Participant> getMembers();

    List<Player> getOnlineMembers();

    /**
     * Repeats Participable's check because MatchProfile does not extend Participable; null entries
     * are skipped.
     */
    default boolean containsPendingParticipants() {
        for (Participant participant : getParticipants().values()) {
            if (participant != null && !participant.isAccepted()) return true;
        }
        return false;
    }

    /**
     * True as soon as one non-null participant is not connected, per Bukkit.getPlayer.
     */
    default boolean containsOfflineParticipants() {
        for (Participant participant : getParticipants().values()) {
            if (participant != null && Bukkit.getPlayer(participant.getUniqueId()) == null) return true;
        }
        return false;
    }
}
