/*
 * Rejects a match profile when any participant stands in a world the configuration marks as
 * disabled. If the configuration allows challenges from disabled worlds, nothing is checked;
 * otherwise the first participant found in a disabled world stops validation with a message naming
 * them.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

public class DisabledWorldsValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        if (Duels.getConfiguration().isAllowChallengesFromDisabledWorlds()) {
            return;
        }

        for (Participant participant : profile.getParticipants().values()) {
            Validate.isTrue(!Duels.getConfiguration().isWorldDisabled(participant.getWorld()), Translations.t("match.errors.disabled-world-other", "%player%", participant.getName())[0]);
        }
    }

}
