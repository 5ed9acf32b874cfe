/*
 * Describes a queued entry through its match profile, its participant list and an integer count.
 */
package com.norsavo.phoenixduels.api.queue;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;

import java.util.List;

public interface QueueData {
    MatchProfile getProfile();
    List<Participant> getParticipants();

    int count();
}
