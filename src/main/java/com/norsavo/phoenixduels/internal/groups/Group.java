package com.norsavo.phoenixduels.internal.groups;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixduels.api.participable.Participant;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Represents a group of participants.
 */
public interface Group {

    /**
     * Every listed participant; members are the accepted subset in the implementations below.
     */
    Map<UUID, Participant> getParticipants();

    List<Player> getOnlineMembers();

    Map<UUID, Participant> getMembers();

    boolean isAccepted();

    void setAccepted(boolean accepted);

    /**
     * Send a message to all players in the group.
     * @param message The message to send.
     */
    void sendMessage(String... message);

    /**
     * Get a participant by their unique id.
     * @param uniqueId The unique id of the participant.
     * @return The participant, or null if not found.
     */
    default Participant getParticipant(UUID uniqueId) {
        return getParticipants().get(uniqueId);
    }

    /**
     * Check if the specified player is a participant in this group.
     * @param uniqueId The unique id of the player.
     * @return True if the player is a participant, false otherwise.
     */
    default boolean isParticipant(UUID uniqueId) {
        return getParticipants().containsKey(uniqueId);
    }

    /**
     * Cast this group to a party group.
     * @return The party group.
     * @throws ClassCastException If this group is not a party group.
     */
    default PartyGroup asParty() {
        return (PartyGroup) this;
    }

    /**
     * Gets the unique id of the leader of this group.
     * @return The unique id of the leader.
     */
    @Deprecated
    default UUID getLeaderUniqueId() {
        if (this instanceof PartyGroup) {
            return asParty().getLeaderUniqueId();
        } else if (this instanceof SingletonGroup) {
            // Null when the singleton has no participants, as with the no-argument constructor.
            return Iterables.getFirst(getParticipants().keySet(), null);
        }
        return null;
    }
}
