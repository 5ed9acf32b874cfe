/*
 * Rejects a match profile while any participant is still inside the selected mode's cooldown,
 * counted from the last time they played that mode according to their cached player data. All
 * offending names are collected first and reported together in one translated message.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.Mode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.List;

public class CooldownValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        Mode selectedMode = profile.getSelectedMode();
        // Seconds are multiplied by a long, so a 30-second cooldown becomes 30000 ms.
        long cooldownMillis = selectedMode.getCooldownSeconds() * 1000L;

        List<String> onCooldownPlayers = new ArrayList<>();

        for (Participant participant : profile.getParticipants().values()) {
            PlayerData data = Duels.getPlayersManager().getCachedDataNow(participant.bukkit());
            long lastPlayed = data.getLastTimePlayed(selectedMode.getIdentifier());
            // The comparison is <=, so the exact end instant still counts as cooling down: last
            // played at 1000 with a 30000 ms cooldown blocks until the clock passes 31000.
            if (System.currentTimeMillis() <= lastPlayed + cooldownMillis) {
                onCooldownPlayers.add(participant.getName());
            }
        }

        Validate.isTrue(onCooldownPlayers.isEmpty(), Translations.t("match.errors.on-cooldown",  "%players%", String.join(", ", onCooldownPlayers))[0]);
    }

}
