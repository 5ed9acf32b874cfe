/*
 * A group that holds its own participants in an insertion-ordered map, filled with one entry by
 * either constructor. Acceptance is stored on each participant: the group counts as accepted only
 * when all of them are. Messages, members and online members consider only accepted participants.
 */
package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Translations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The no-argument constructor leaves the map empty. isAccepted then returns true, and the
 * inherited getLeaderUniqueId returns null.
 */
@NoArgsConstructor
public class SingletonGroup implements Group {

    private Map<UUID, Participant> participants = new LinkedHashMap<>();

    public SingletonGroup(Player player, boolean accepted) {
        this(player.getUniqueId(), accepted);
    }

    public SingletonGroup(UUID participant, boolean accepted) {
        // The participant's own accepted flag is set from the constructor argument.
        participants.put(participant, new Participant(participant, accepted));
    }

    @Override
    public boolean isAccepted() {
        // Any participant not yet accepted makes the group unaccepted. With no participants the
        // loop never runs and the result is true.
        for (Participant participant : participants.values()) {
            if (!participant.isAccepted()) return false;
        }
        return true;
    }

    @Override
    public void setAccepted(boolean state) {
        for (Participant participant : participants.values()) {
            // The flag is changed on each participant through unsafe(), not on the group.
            participant.unsafe().setAccepted(state);
        }
    }

    @Override
    public void sendMessage(String... message) {
        for (Participant participant : getParticipants().values()) {
            if (participant.isAccepted()) {
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                // Players who are accepted but offline are skipped without error.
                if (player == null) continue;
                Translations.send(player, message);
            }
        }

    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        // A read-only view of the internal map, so callers cannot add or remove participants
        // through it.
        return Collections.unmodifiableMap(participants);
    }

    @Override
    public List<Player> getOnlineMembers() {
        List<Player> players = new ArrayList<>();
        for (Participant participant : getParticipants().values()) {
            if (participant.isAccepted()) {
                Player bukkit = Bukkit.getPlayer(participant.getUniqueId());
                if (bukkit != null) {
                    players.add(bukkit);
                }
            }
        }
        return players;
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        // Collects accepted participants into a HashMap, so unlike getParticipants this map does
        // not keep insertion order.
        Map<UUID, Participant> members = new HashMap<>();
        this.participants.forEach((uuid, participant) -> {
            if (participant.isAccepted()) members.put(uuid, participant);
        });
        return members;
    }
}
