/*
 * Rejects a match profile if any participant's unique id is a key in the matches manager's queue
 * map. It gathers every queued name before failing, so one message lists all of them.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlreadyInQueueValidation implements Validation<MatchProfile>{

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        Collection<? extends Participant> participants = profile.getParticipants().values();

        List<String> inQueuePlayerNames = new ArrayList<>();

        for (Participant participant : participants) {
            if (Duels.getMatchsManager().getInQueue().containsKey(participant.getUniqueId())) {
                inQueuePlayerNames.add(participant.getName());
            }
        }

        // With players A and B both queued, %players% becomes "A, B"; an empty list passes without
        // touching the message.
        Validate.isTrue(inQueuePlayerNames.isEmpty(), Translations.t("match.errors.in-queue", "%players%", String.join(", ", inQueuePlayerNames))[0]);
    }

}
