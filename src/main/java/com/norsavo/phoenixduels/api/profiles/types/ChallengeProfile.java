/*
 * A challenge profile made of several teams keyed by GameTeam. Participants, members, online
 * players and counts are built by merging each team's data in the iteration order of getTeams.
 * Leader handling is left to implementations.
 */
package com.norsavo.phoenixduels.api.profiles.types;

import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileTeam;
import com.norsavo.phoenixduels.api.profiles.ProfileType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface ChallengeProfile<T extends ProfileTeam> extends MatchProfile {
    Map<GameTeam, T> getTeams();

    @Override
    default ProfileType getType() {
        return ProfileType.CHALLENGE;
    }

    @Override
    UUID getLeaderUniqueId();
    void setLeaderUniqueId(UUID leaderUniqueId);

    /**
     * Unlike Party, these leader checks have no default and must be implemented.
     */
    boolean isLeader(Player player);
    boolean isLeader(UUID uniqueId);
    boolean isLeader(Participant participant);

    @Override
    default List<Player> getOnlineMembers() {
        List<Player> players = new ArrayList<>();
        for (T team : getTeams().values()) {
            players.addAll(team.getOnlineMembers());
        }
        return players;
    }

    @Override
    default Map<UUID, ? extends Participant> getMembers() {
        Map<UUID, Participant> participants = new LinkedHashMap<>();
        for (T team : getTeams().values()) {
            // putAll lets a later team overwrite an earlier one's entry for the same UUID.
            participants.putAll(team.getMembers());
        }
        return participants;
    }

    @Override
    default Map<UUID, ? extends Participant> getParticipants() {
        Map<UUID, Participant> participants = new LinkedHashMap<>();
        for (T team : getTeams().values()) {
            participants.putAll(team.getParticipants());
        }
        return participants;
    }

    @Override
    default Participant getParticipant(UUID uniqueId) {
        // Returns the first team's match. If one UUID is in teams A then B, this returns A's
        // entry, while getParticipants keeps B's.
        for (T team : getTeams().values()) {
            Participant participant = team.getParticipants().get(uniqueId);
            if (participant != null) return participant;
        }
        return null;
    }

    @Override
    default int countParticipants() {
        // Counts distinct UUIDs after merging, so a UUID found in two teams counts once.
        return getParticipants().size();
    }
}
