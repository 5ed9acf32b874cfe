/*
 * Rejects a match profile when any participant is already in an arena match or, unless the context
 * flag skipItemsBetting is set, is in the middle of item betting. The whole loop runs while
 * holding the lock on ArenaMatch.PLAYER_LOOKUP_TABLE.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.handler.BettingHandler;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

public class AlreadyInMatchValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        // Holding the lock across the loop means every participant is checked against one view of
        // the table that code locking on it cannot change midway; the first hit stops validation.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            for (Participant participant : profile.getParticipants().values()) {
                Validate.isTrue(!ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(participant.getUniqueId()), Translations.t("match.errors.already-in-match", "%player%", participant.getName())[0]);

                // ValidationContext.is gives true only for a stored Boolean TRUE, so an absent
                // flag still runs the betting check, which reuses the already-in-match message.
                if (!context.is("skipItemsBetting")) {
                    Validate.isTrue(!BettingHandler.isCurrentlyBetting(participant), Translations.t("match.errors.already-in-match", "%player%", participant.getName())[0]);
                }
            }
        }
    }

}
