/*
 * Cancels a party's queued challenge when an accepted member is added or removed or the leader
 * changes. Each handler reads the party's pending challenge and, if it is marked as queued, sends
 * the profile a translated reason and removes it from the queue.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.api.events.party.PartyLeaderChangedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantAcceptedEvent;
import com.norsavo.phoenixduels.api.events.party.PartyParticipantRemovedEvent;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class QueueListener implements Listener {

    private final MatchsManager manager;

    public QueueListener(MatchsManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onParticipantAccepted(PartyParticipantAcceptedEvent event) {
        MatchProfile currentChallenge = event.getParty().getPendingChallenge();
        // With no pending challenge there is nothing queued for this party.
        if (currentChallenge == null) return;

        Participant participant = event.getParticipant();
        if (currentChallenge.isMarkedAsQueued()) {
            currentChallenge.sendMessage(Translations.t("match.info.queue-cancelled-player-added", "%player%", participant.getName()));
            manager.removeProfileFromQueue(currentChallenge, false);
        }
    }

    @EventHandler
    public void onParticipantRemoved(PartyParticipantRemovedEvent event) {
        MatchProfile currentChallenge = event.getParty().getPendingChallenge();
        // Removing a participant who never accepted leaves the queue alone.
        if (currentChallenge == null || !event.getParticipant().isAccepted()) return;

        Participant participant = event.getParticipant();
        if (currentChallenge.isMarkedAsQueued()) {
            currentChallenge.sendMessage(Translations.t("match.info.queue-cancelled-player-removed", "%player%", participant.getName()));
            manager.removeProfileFromQueue(currentChallenge, false);
        }
    }

    @EventHandler
    public void onLeaderChanged(PartyLeaderChangedEvent event) {
        MatchProfile currentChallenge = event.getParty().getPendingChallenge();
        if (currentChallenge == null) return;

        UUID newLeaderUniqueId = event.getNewLeaderUniqueId();
        // The leader is updated on a challenge profile even when it is not queued, so the profile
        // keeps tracking the current leader.
        if (currentChallenge instanceof ChallengeMatchProfile challengeMatchProfile) {
            challengeMatchProfile.setLeaderUniqueId(newLeaderUniqueId);
        }

        // A leader change cancels the queue after the leader has already been updated.
        if (currentChallenge.isMarkedAsQueued()) {
            currentChallenge.sendMessage(Translations.t("match.info.queue-cancelled-leader-changed"));
            manager.removeProfileFromQueue(currentChallenge, false);
        }
    }
}
