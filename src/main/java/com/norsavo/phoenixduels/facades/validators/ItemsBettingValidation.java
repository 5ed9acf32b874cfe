/*
 * For challenge profiles only, requires item betting to be disabled, underway or finished; every
 * other profile type passes untouched.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

public class ItemsBettingValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile raw) throws IllegalArgumentException, IllegalStateException {
        if (raw.getType() != ProfileType.CHALLENGE) {
            return;
        }

        // The cast relies on every profile of type CHALLENGE being a ChallengeMatchProfile.
        ChallengeMatchProfile profile = (ChallengeMatchProfile) raw;

        // Fails only when item betting is enabled yet neither running nor over.
        Validate.isTrue(profile.isCurrentlyBetting() || !profile.isItemsBettingEnabled() || profile.isBettingOver(), Translations.t("match.errors.not-betted")[0]);
    }

}
