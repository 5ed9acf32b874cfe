/*
 * Requires that the match profile has a selected mode and that this mode is enabled.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.api.match.Mode;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

public class SelectedModeValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        Mode selectedMode = profile.getSelectedMode();

        // The null check has to come first because the next line dereferences the mode; a missing
        // mode gets a translated message, a disabled one fixed English text.
        Validate.isTrue(selectedMode != null, Translations.t("match.errors.no-mode-selected")[0]);
        Validate.isTrue(selectedMode.isEnabled(), "Mode not enabled.");
    }

}
