/*
 * Presents a PartyImpl as a Group by passing the leader, messages and participants straight
 * through to the party. Until the group is accepted, the member and online-member views stay empty
 * while participants are still returned. Callers can also attach an expiration task and an
 * acceptance callback through the setters.
 */
package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.managers.party.PartyImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

@Getter
public class PartyGroup implements Group {

    public static final String OBSERVER_KEY = "profile-match-team";

    private PartyImpl party;
    @Setter private BukkitTask expirationTask;
    @Setter private Runnable whenAccepted;

    @Setter private boolean accepted;

    public PartyGroup(PartyImpl party, boolean accepted) {
        this.party = party;
        this.accepted = accepted;
    }

    @Override
    public UUID getLeaderUniqueId() {
        return party.getLeaderUniqueId();
    }

    @Override
    public void sendMessage(String... message) {
        party.sendMessage(message);
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        return party.getParticipants();
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        // Returns a new empty map while unaccepted, so no member is counted even though all party
        // participants are still visible.
        if (!accepted) return new HashMap<>();
        return party.getMembers();
    }

    @Override
    public List<Player> getOnlineMembers() {
        if (!accepted) return new ArrayList<>();
        // Returns a new empty list while unaccepted, just as getMembers does.
        return party.getOnlineMembers();
    }
}
