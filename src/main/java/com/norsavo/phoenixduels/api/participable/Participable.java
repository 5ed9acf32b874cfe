/*
 * Models a group of participants keyed by UUID, where each participant is either accepted or still
 * pending. Implementers supply the participant map, adding, removing and messaging. The default
 * methods derive lookup, membership, pending state, counts and online players from getParticipants
 * alone, never from getMembers. Online checks call Bukkit.getPlayer, so their results change as
 * players join or quit.
 */
package com.norsavo.phoenixduels.api.participable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface Participable {

    Map<UUID, Participant> getParticipants();

    Map<UUID, Participant> getMembers();

    boolean addParticipant(Participant participant);

    Participant removeParticipant(UUID uniqueId);

    default Participant getParticipant(UUID uniqueId) {
        return getParticipants().get(uniqueId);
    }

    default boolean isParticipant(UUID uniqueId) {
        return getParticipants().containsKey(uniqueId);
    }

    /**
     * An unknown UUID gives false here and in isPending, so "not a member" does not imply
     * "pending".
     */
    default boolean isMember(UUID uniqueId) {
        Participant participant = getParticipants().get(uniqueId);
        return participant != null && participant.isAccepted();
    }

    default boolean isPending(UUID uniqueId) {
        Participant participant = getParticipants().get(uniqueId);
        return participant != null && !participant.isAccepted();
    }

    default int countParticipants() {
        return getParticipants().size();
    }

    default boolean containsPendingParticipants() {
        for (Participant participant : getParticipants().values()) {
            // Null values are skipped, so a map holding only nulls reports no pending
            // participants.
            if (participant != null && !participant.isAccepted()) return true;
        }
        return false;
    }

    default boolean containsOfflineParticipants() {
        for (Participant participant : getParticipants().values()) {
            // Bukkit.getPlayer returns null for a player who is not connected, which is what
            // counts as offline here.
            if (participant != null && Bukkit.getPlayer(participant.getUniqueId()) == null) return true;
        }
        return false;
    }

    /**
     * Builds a new list on each call, holding only accepted participants who are connected right
     * now.
     */
    default List<Player> getOnlineMembers() {
        List<Player> players = new ArrayList<>();
        for (Participant participant : getParticipants().values()) {
            if (participant.isAccepted()) {
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                if (player != null) {
                    players.add(player);
                }
            }
        }
        return players;
    }

    void sendMessage(String... messages);
}
