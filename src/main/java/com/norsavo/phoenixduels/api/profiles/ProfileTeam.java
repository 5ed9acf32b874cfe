/*
 * Models one side of a match as a participant map plus messaging. Members, online players and the
 * pending and offline checks are all computed on demand from getParticipants, so a team stores
 * nothing beyond that map.
 */
package com.norsavo.phoenixduels.api.profiles;

import com.norsavo.phoenixduels.api.participable.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface ProfileTeam {
    Map<UUID, Participant> getParticipants();

    void sendMessage(String... messages);

    default Map<UUID, Participant> getMembers() {
        // A fresh LinkedHashMap keeps the participant map's iteration order, and changing it does
        // not change the team.
        Map<UUID, Participant> members = new LinkedHashMap<>();
        this.getParticipants().forEach((uuid, participant) -> {
            if (participant.isAccepted()) {
                members.put(uuid, participant);
            }
        });
        return members;
    }

    /**
     * Only accepted participants who are connected are returned; pending or offline ones are
     * dropped.
     */
    default List<Player> getOnlineMembers() {
        List<Player> players = new ArrayList<>();
        for (Participant participant : this.getParticipants().values()) {
            if (participant.isAccepted()) {
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                if (player != null) {
                    players.add(player);
                }
            }
        }
        return players;
    }

    /**
     * Stops at the first non-accepted entry; an empty team gives false.
     */
    default boolean containsPendingParticipants() {
        for (Participant participant : this.getParticipants().values()) {
            if (participant != null && !participant.isAccepted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty team gives false, so "no offline participants" does not mean anyone is online.
     */
    default boolean containsOfflineParticipants() {
        for (Participant participant : this.getParticipants().values()) {
            if (participant != null && Bukkit.getPlayer(participant.getUniqueId()) == null) {
                return true;
            }
        }
        return false;
    }
}
