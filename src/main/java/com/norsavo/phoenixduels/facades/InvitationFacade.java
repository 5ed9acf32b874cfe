/*
 * Keeps pending challenge invitations in memory, keyed by the invited target, which is a player
 * UUID or a PartyImpl held as a plain Object. invite stores each new Invitation and starts its
 * expiry timer. acceptInvitation, declineInvitation and cancelInvitation find the entry from the
 * same inviter, run its callback, stop its timer and drop it. When the timer fires first, it runs
 * onExpired and removes the entry itself, while the lookups only read the lists.
 */
package com.norsavo.phoenixduels.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

public class InvitationFacade {
    /**
     * Single shared instance, created lazily on the first getFactory call and reused after that.
     */
    private static InvitationFacade factory;

    public static InvitationFacade getFactory() {
        if (factory == null) {
            factory = new InvitationFacade();
        }
        return factory;
    }

    /**
     * Per-target lists of pending invitations; createList supplies a fresh list for each new key.
     */
    private final ListMap<Object, Invitation> invitationsByInvited = new ListMap<Object, Invitation>() {
        @Override
        protected List<Invitation> createList() {
            return Lists.newArrayList();
        }
    };

    /**
     * Creates an invitation from a challenge match profile to an invited player UUID.
     */
    public Invitation invite(ChallengeMatchProfile inviter, UUID invitedUniqueId,
			 Runnable onAccept, Runnable onDecline,
			 Runnable onCancel, Runnable onExpired) {
    	// The cast selects the private Object overload; without it this call would resolve back to
    	// this same UUID method and recurse.
    	return invite(inviter, (Object) invitedUniqueId, onAccept, onDecline, onCancel, onExpired);
    }

    /**
     * Creates an invitation from a challenge match profile to a Party target.
     */
    public Invitation invite(ChallengeMatchProfile inviter, PartyImpl invited,
            Runnable onAccept, Runnable onDecline,
            Runnable onCancel, Runnable onExpired) {
    	return invite(inviter, (Object) invited, onAccept, onDecline, onCancel, onExpired);
    }

    private Invitation invite(ChallengeMatchProfile inviter, Object invited,
            Runnable onAccept, Runnable onDecline,
            Runnable onCancel, Runnable onExpired) {
        Invitation invitation = new Invitation(inviter, invited, onAccept, onDecline, onCancel, onExpired);
        invitation.setExpirationTask();

        // Inserted at position 0, so lookups that return the first match see the newest invitation
        // before older ones from the same inviter.
        invitationsByInvited.add(invited, 0, invitation);
        return invitation;
    }

    public void acceptInvitation(ChallengeMatchProfile inviter, Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        // Matches are collected here and removed after the loop, since removing from the list
        // while iterating it would throw ConcurrentModificationException.
        List<Invitation> toRemove = new ArrayList<>();
        if (invitations == null || invitations.isEmpty())
            return;

        for (Invitation invitation : invitations) {
            if (!invitation.inviter.equals(inviter))
                continue;

            if (invitation.onAccept != null)
                invitation.onAccept.run();

            invitation.cancelExpirationTask();
            toRemove.add(invitation);
            // Stops at the first invitation from this inviter, so at most one is handled per call.
            break;
        }

        invitations.removeAll(toRemove);
        // The key is dropped once its list is empty; a later get returns null, which the guard
        // above treats like an empty list.
        if (invitations.isEmpty()) {
            invitationsByInvited.remove(invited);
        }
    }

    public void declineInvitation(ChallengeMatchProfile inviter, Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        List<Invitation> toRemove = new ArrayList<>();
        if (invitations == null || invitations.isEmpty())
            return;

        for (Invitation invitation : invitations) {
            if (!invitation.inviter.equals(inviter))
                continue;

            if (invitation.onDecline != null)
                invitation.onDecline.run();

            invitation.cancelExpirationTask();
            toRemove.add(invitation);
            break;
        }

        invitations.removeAll(toRemove);
        if (invitations.isEmpty()) {
            invitationsByInvited.remove(invited);
        }
    }

    /**
     * Same steps with onCancel; unlike Invitation.cancel, this path runs the cancel callback.
     */
    public void cancelInvitation(ChallengeMatchProfile inviter, Object invited) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        List<Invitation> toRemove = new ArrayList<>();
        if (invitations == null || invitations.isEmpty())
            return;

        for (Invitation invitation : invitations) {
            if (!invitation.inviter.equals(inviter))
                continue;

            if (invitation.onCancel != null)
                invitation.onCancel.run();

            invitation.cancelExpirationTask();
            toRemove.add(invitation);
            break;
        }

        invitations.removeAll(toRemove);
        if (invitations.isEmpty()) {
            invitationsByInvited.remove(invited);
        }
    }

    /**
     * Returns the first invitation to this target whose inviter passes the filter, or null when
     * nothing matches.
     */
    public Invitation getInvitationOrNull(Object invited, Function<ChallengeMatchProfile, Boolean> filter) {
        List<Invitation> invitations = invitationsByInvited.get(invited);
        if (invitations == null)
            return null;

        for (Invitation invitation : invitations) {
            if (filter.apply(invitation.getInviter()))
                return invitation;
        }

        return null;
    }

    public Invitation getInvitationOrNull(UUID inviterUniqueId, UUID invitedUniqueId) {
        // Matches on membership, so any member of the inviting profile finds the invitation.
        return getInvitationOrNull(invitedUniqueId, challenge -> challenge.isMember(inviterUniqueId));
    }

    public Invitation getInvitationOrNull(ChallengeMatchProfile inviter, Object invited) {
        return getInvitationOrNull(invited, challenge -> challenge.equals(inviter));
    }

    public boolean isInvited(ChallengeMatchProfile inviter, Object invited) {
        return getInvitationOrNull(inviter, invited) != null;
    }

    public boolean isInvited(UUID inviterUniqueId, UUID invitedUniqueId) {
        return getInvitationOrNull(inviterUniqueId, invitedUniqueId) != null;
    }

    /**
     * Shared by Invitation.cancel and the expiry task; stopping the timer first keeps a pending
     * expiry from firing after the entry is gone.
     */
    private void removeInvitation(Invitation invitation) {
        invitation.cancelExpirationTask();
        List<Invitation> invitations = invitationsByInvited.get(invitation.invited);

        if (invitations == null)
            return;

        invitations.remove(invitation);
        if (invitations.isEmpty()) {
            invitationsByInvited.remove(invitation.invited, invitation);
        }
    }

    @Getter
    @Setter
    @AllArgsConstructor
    public class Invitation implements com.norsavo.phoenixduels.api.Invitation {
        private ChallengeMatchProfile inviter;
        private Object invited;
        private Runnable onDecline;
        private Runnable onAccept;
        private Runnable onCancel;
        private Runnable onExpired;
        private Task expirationTask;

        public Invitation(ChallengeMatchProfile inviter, Object invited, Runnable onAccept, Runnable onDecline,
                Runnable onCancel, Runnable onExpired) {
            this.inviter = inviter;
            this.invited = invited;
            this.onAccept = onAccept;
            this.onDecline = onDecline;
            this.onCancel = onCancel;
            this.onExpired = onExpired;
        }

        @Override
        public void cancel() {
            // removeInvitation stops the timer again, which is a no-op once the field is null; no
            // callback runs here.
            cancelExpirationTask();
            removeInvitation(this);
        }

        public void setExpirationTask() {
            // Stops any earlier timer, so calling this twice leaves only one pending expiry.
            cancelExpirationTask();

            // The configured expiration time is multiplied by 20 before scheduling, so a setting
            // of 30 becomes a delay of 600.
            long expirationTime = Duels.getConfiguration().getInvitationExpirationTime() * 20L;
            expirationTask = Duels.getScheduler().runSync(() -> {
                if (onExpired != null)
                    onExpired.run();

                removeInvitation(this);
            }, expirationTime);
        }

        public void cancelExpirationTask() {
            if (expirationTask != null) {
                expirationTask.cancel();
                expirationTask = null;
            }
        }
    }
}
