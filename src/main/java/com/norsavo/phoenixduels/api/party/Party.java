/*
 * A participable group with a leader, an optional pending challenge and a slot limit. Each
 * isLeader overload compares against getLeaderUniqueId and gives false while no leader is set.
 */
package com.norsavo.phoenixduels.api.party;

import com.norsavo.phoenixduels.api.participable.Participable;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public interface Party extends Participable {

    UUID getLeaderUniqueId();
    void setLeaderUniqueId(UUID leaderUniqueId);

    @Nullable MatchProfile getPendingChallenge();

    /**
     * The leader null check short-circuits first; once a leader is set, a null participant throws
     * NullPointerException.
     */
    default boolean isLeader(Participant participant) {
        return getLeaderUniqueId() != null && getLeaderUniqueId().equals(participant.getUniqueId());
    }

    default boolean isLeader(UUID uniqueId) {
        return getLeaderUniqueId() != null && getLeaderUniqueId().equals(uniqueId);
    }

    /**
     * Delegates through the player's UUID, so the result matches the UUID overload.
     */
    default boolean isLeader(Player player) {
        return isLeader(player.getUniqueId());
    }

    int getMaximumSlots();
}
