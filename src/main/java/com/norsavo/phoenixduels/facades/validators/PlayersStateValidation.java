/*
 * Checks that a match profile has a usable set of players before a match starts. Challenge
 * profiles are checked per team or, in free-for-all, as a whole, and need at least two
 * participants; other profiles need from one up to a team's size for their player mode, all
 * online. Both paths end by requiring each participant's player data to be cached. Each check
 * stops at the first failure, so the order of the calls decides which message the player sees.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Collection;

public class PlayersStateValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext context, MatchProfile profile) throws IllegalArgumentException, IllegalStateException {
        if (profile.getType() == ProfileType.CHALLENGE) {
            ChallengeMatchProfile challenge = (ChallengeMatchProfile) profile;

            boolean ffa = challenge.isFreeForAllEnabled();

            if (ffa) {
                // Free-for-all needs the selected mode to list PARTY_FFA, and only the
                // whole-profile offline check follows; no pending-invitation check is made in this
                // branch.
                Validate.isTrue(profile.getSelectedMode().getAllowedPlayerType().contains(PlayerMode.PARTY_FFA), Translations.t("match.errors.no-ffa-support")[0]);
                Validate.isTrue(!profile.containsOfflineParticipants(), Translations.t("match.errors.offline-players")[0]);
            } else {
                // The second team must exist before getTeam(SECOND) is used below; then the
                // opponents are checked for pending and offline members before the challenger team
                // gets the same two checks.
                Validate.isTrue(challenge.containsTeam(GameTeam.SECOND), Translations.t("match.errors.no-opponent-selected")[0]);
                Validate.isTrue(!challenge.getTeam(GameTeam.SECOND).containsPendingParticipants(), Translations.t("match.errors.opponent-pending-invitations")[0]);
                Validate.isTrue(!challenge.getTeam(GameTeam.SECOND).containsOfflineParticipants(), Translations.t("match.errors.opponent-offline-players")[0]);

                Validate.isTrue(!challenge.getTeam(GameTeam.FIRST).containsPendingParticipants(), Translations.t("match.errors.pending-invitations")[0]);
                Validate.isTrue(!challenge.getTeam(GameTeam.FIRST).containsOfflineParticipants(), Translations.t("match.errors.offline-players")[0]);
            }

            // Counted after either branch, so a challenge needs more than one participant in
            // total, for example one per team.
            Validate.isTrue(profile.countParticipants() > 1, Translations.t("match.errors.not-enough-players")[0]);
        } else {
            // With a team size of 2 for the player mode, one or two online participants pass and
            // three fail with the many-members message.
            Validate.isTrue(profile.countParticipants() > 0, Translations.t("match.errors.not-enough-players")[0]);
            Validate.isTrue(!profile.containsOfflineParticipants(), Translations.t("match.errors.offline-players")[0]);
            Validate.isTrue(profile.countParticipants() <= ArenaOperations.getPlayersPerTeam(profile.getPlayerMode()), Translations.t("party.errors.many-members")[0]);
        }

        Collection<? extends Participant> participants = profile.getParticipants().values();

        for (Participant participant : participants) {
            // A null from getPlayerIfCached is taken as data still loading, and this failure uses
            // a fixed English message instead of a translation.
            Validate.isTrue(Duels.getPlayersManager().getPlayerIfCached(participant.bukkit(), true) != null, participant.getName() + " player data is still loading. Try again later.");
        }
    }

}
