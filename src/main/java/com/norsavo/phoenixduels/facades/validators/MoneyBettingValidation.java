/*
 * For challenge profiles with money betting on, checks through the Vault hook that each
 * participant can cover the wager. Names of everyone short of funds are collected and reported
 * together with the formatted wager; non-challenge profiles and challenges without a money bet
 * return at once.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MoneyBettingValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile raw) throws IllegalArgumentException, IllegalStateException {
        if (raw.getType() != ProfileType.CHALLENGE) {
            return;
        }

        ChallengeMatchProfile profile = (ChallengeMatchProfile) raw;

        if (!profile.isMoneyBetting()) {
            return;
        }

        List<String> noMoneyPlayerNames = new ArrayList<>();

        for (Participant participant : raw.getParticipants().values()) {
            // Each participant is looked up as a Bukkit player by unique id before the balance
            // check.
            Player bukkit = Bukkit.getPlayer(participant.getUniqueId());
            if (!Duels.getVault().hasMoney(bukkit, profile.getMoneyWager())) {
                noMoneyPlayerNames.add(participant.getName());
            }
        }

        // With player A short of a wager of 100, the message gets %players% = "A" and %amount% =
        // the wager as formatted by MoneyFormatterUtil.
        Validate.isTrue(noMoneyPlayerNames.isEmpty(),
                Translations.t("match.errors.not-enough-money",
                        "%players%", String.join(", ", noMoneyPlayerNames),
                        "%amount%", MoneyFormatterUtil.formatMoney(profile.getMoneyWager()))[0]);
    }

}
