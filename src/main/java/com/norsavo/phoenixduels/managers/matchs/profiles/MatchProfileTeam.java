package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.ProfileTeam;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Represents a participant team in a match profile.
 * <p>
 * This class is an implementation of the ProfileTeam interface, containing the group to derive the participants from.
 */
@Getter
public abstract class MatchProfileTeam implements ProfileTeam {

    protected Group group;
    private int failedStarts;

    public MatchProfileTeam(@NonNull Group group) {
        this.group = group;
    }

    /*
     * Records a failed start attempt for this match profile team.
     *
     * @return The updated number of failed starts
     */
    public int recordFailedStart() {
        return ++failedStarts;
    }

    /*
     * Clears the count of failed start attempts for this match profile team.
     *
     */
    public void clearFailedStarts() {
        this.failedStarts = 0;
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        // Read-only views over the group's maps; changes must go through the group.
        return Collections.unmodifiableMap(group.getParticipants());
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        return Collections.unmodifiableMap(group.getMembers());
    }

    @Override
    public List<Player> getOnlineMembers() {
        return Collections.unmodifiableList(group.getOnlineMembers());
    }

    /**
     * Checks if this team contains any participants that are not accepted yet.
     * <p>
     * This method returns true if the party has not accepted or any participant in the team has not accepted the match.
     *
     * @return true if there are pending participants, false otherwise
     */
    @Override
    @Deprecated
    public boolean containsPendingParticipants() {
        // A party that has not accepted keeps the whole team pending, even when every listed
        // participant has accepted.
        if(isPartyGroup() && !group.asParty().isAccepted()) return true;
        for (Participant participant : getParticipants().values()) {
            // Null entries in the participant map are skipped and do not count as pending.
            if (participant != null && !participant.isAccepted()) return true;
        }

        return false;
    }

    /*
     * Sends a message to all the accepted participants in the team.
     *
     * @param message The message to send
     */
    @Override
    public void sendMessage(String... message) {
        for (Participant participant : getParticipants().values()) {
            // Participants who have not accepted, or are offline, receive nothing.
            if(participant.isAccepted()) {
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                if(player != null) Translations.send(player, message);
            }
        }
    }

    public boolean isPartyGroup() {
        return group instanceof PartyGroup;
    }
}
