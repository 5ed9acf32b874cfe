/*
 * For ranked profiles, when the configuration enables the unranked-games requirement, each
 * participant must have at least the configured number of unranked wins or hold the configured
 * bypass permission. The first participant failing this stops validation with a message naming
 * them; other profile types, or a disabled requirement, pass without checks.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

public class RankedRequirementValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        if (profile.getType() == ProfileType.RANKED && Duels.getConfiguration().isRankedUnrankedGamesRequirementEnabled()) {
            // The required amount and bypass permission are read once, before the loop, and
            // applied to every participant.
            int requiredUnrankedWins = Duels.getConfiguration().getRankedUnrankedGamesRequirementAmount();
            String bypassPermission = Duels.getConfiguration().getRankedUnrankedGamesRequirementBypassPermission();

            for (Participant participant : profile.getParticipants().values()) {
                PlayerData data = Duels.getPlayersManager().getCachedDataNow(participant.bukkit());
                int unrankedWins = data.getUnrankedWins();
                boolean bypass = participant.bukkit().hasPermission(bypassPermission);
                // With a requirement of 10, a player on 9 wins fails unless they hold the bypass
                // permission; 10 wins passes.
                Validate.isTrue(bypass || unrankedWins >= requiredUnrankedWins,
                        Translations.t("match.errors.missing-unranked-games", "%player%", participant.getName())[0]);
            }

            return;
        }
    }

}
