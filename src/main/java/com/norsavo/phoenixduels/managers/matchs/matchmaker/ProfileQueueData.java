/*
 * Wraps a MatchProfile as a matchmaker queue entry, snapshotting its participants at construction
 * so count() reports the party size at that moment. Equality and hashing delegate to the profile,
 * so two wrappers of the same profile are treated as the same queue entry.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.api.queue.QueueOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

public class ProfileQueueData implements QueueData {
    @Getter
    private MatchProfile profile;
    @Getter
    private List<Participant> participants;

    public ProfileQueueData(MatchProfile profile) {
        this.profile = profile;
        // Copied once; participants the profile gains or loses later do not change count().
        this.participants = new ArrayList<>(profile.getParticipants().values());
    }

    /**
     * Gets the count of participants of this request
     *
     * @return Number of participants
     */
    @Override
    public int count() {
        return this.participants.size();
    }

    /**
     * Gets the Queue Options the profile has when joined the queue
     *
     * @return Queue Options
     */
    public QueueOptions getOptions() {
        // Read live from the profile on each call, unlike the participant snapshot.
        return this.profile.getQueuedOptions();
    }

    @Override
    public int hashCode() {
        return this.profile.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        ProfileQueueData that = (ProfileQueueData) o;
        // Matches hashCode, which also uses only the profile.
        return Objects.equals(this.profile, that.profile);
    }
}
