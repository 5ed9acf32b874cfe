/*
 * Narrows a party group to a chosen set of player ids, so one party can field a team. Each view
 * takes the parent's result and keeps only ids in that set, in the parent's order. The parent's
 * acceptance gate still applies, so members and online members are empty until the group is
 * accepted.
 */
package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.managers.party.PartyImpl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class PartyTeamGroup extends PartyGroup {

    private final Set<UUID> teamMembers;

    public PartyTeamGroup(PartyImpl party, Set<UUID> teamMembers, boolean accepted) {
        super(party, accepted);
        // The ids are copied into a LinkedHashSet, which drops duplicates and keeps insertion
        // order. Later changes to the caller's set do not reach this group.
        this.teamMembers = new LinkedHashSet<>(teamMembers);
    }

    @Override
    public UUID getLeaderUniqueId() {
        // The first id in the team set is the leader, whoever leads the party. An empty set makes
        // next() throw NoSuchElementException.
        return teamMembers.iterator().next();
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        Map<UUID, Participant> filtered = new LinkedHashMap<>();
        // Builds a fresh map on every call. Team ids that are not in the party are left out.
        super.getParticipants().forEach((uniqueId, participant) -> {
            if (teamMembers.contains(uniqueId)) {
                filtered.put(uniqueId, participant);
            }
        });
        return filtered;
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        Map<UUID, Participant> filtered = new LinkedHashMap<>();
        // super.getMembers() is empty while unaccepted, so this filtered map is empty too.
        super.getMembers().forEach((uniqueId, participant) -> {
            if (teamMembers.contains(uniqueId)) {
                filtered.put(uniqueId, participant);
            }
        });
        return filtered;
    }

    @Override
    public List<Player> getOnlineMembers() {
        // Filters the parent's online list by id. The result is empty while unaccepted because the
        // parent returns an empty list.
        return super.getOnlineMembers().stream()
                .filter(player -> teamMembers.contains(player.getUniqueId()))
                .collect(Collectors.toList());
    }
}
