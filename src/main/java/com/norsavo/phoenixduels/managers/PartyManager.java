/*
 * Manages player parties. It creates and looks them up through PartyImpl's static table that maps
 * players to parties, and it handles invitations with expiry tasks, acceptance, leaving, promotion
 * and disbanding. It can also split a party into balanced team groups. load registers a
 * PartyListener on the event bus, and unload cancels and removes it. An invitation adds an
 * unaccepted Participant; accepting it or cancelling it stops that participant's timer.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.party.PartyLeaderChangedEvent;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.listeners.PartyListener;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.entity.Player;

@Getter
public class PartyManager {

    private final PhoenixDuels plugin;
    private PartyListener disconnectListener;

    public PartyManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        disconnectListener = new PartyListener(this);
        Duels.getEventBus().registerListener(disconnectListener);
    }

    public void unload() {
        if (disconnectListener != null) {
            // The listener's pending work is cancelled before it is unregistered.
            disconnectListener.cancelAll();
            Duels.getEventBus().unregisterListener(disconnectListener);
            disconnectListener = null;
        }
    }

    public PartyImpl getOrCreateParty(Player player) throws IllegalArgumentException {
        return getOrCreateParty(player.getUniqueId());
    }

    public PartyImpl getOrCreateParty(UUID uniqueId) throws IllegalArgumentException {
        PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(uniqueId);
        // A party with no participants is treated as missing. A new party is created and stored
        // under this player in its place.
        if (party == null || party.countParticipants() == 0) {
            party = PartyImpl.createParty(uniqueId);
            PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.put(uniqueId, party);
        }
        return party;
    }

    public PartyImpl getPartyOrNull(UUID uniqueId) {
        return PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(uniqueId);
    }

    public Participant invitePlayer(PartyImpl party, Player player, Consumer<Participant> whenExpired) throws IllegalArgumentException {
        // The checks run in order: already a member, already invited, then no free slot. Each
        // error uses the first line of the translated message.
        if (party.isMember(player.getUniqueId()))
            throw new IllegalArgumentException(Translations.t("party.errors.already-member", "%player%", player.getName())[0]);
        if (party.isPending(player.getUniqueId()))
            throw new IllegalArgumentException(Translations.t("party.errors.already-invited", "%player%", player.getName())[0]);

        Participant participant = new Participant(player.getUniqueId(), false);
        if (!party.addParticipant(participant))
            throw new IllegalArgumentException(Translations.t("team.errors.no-slots-available")[0]);

        // The configured time is multiplied by 20, Bukkit's ticks per second, so 30 gives 600
        // ticks. The long literal keeps the product from overflowing an int.
        participant.setExpirationTask(plugin.getScheduler().runSync(() -> whenExpired.accept(participant), Duels.getConfiguration().getInvitationExpirationTime() * 20L));
        return participant;
    }

    public void acceptInvitation(PartyImpl party, UUID uniqueId) throws IllegalArgumentException {
        // A player alone in another party has that party disbanded first.
        PartyImpl otherParty = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(uniqueId);
        if (otherParty != null) {
            // Only a party where this player is alone may be left behind; it is disbanded.
            Validate.isTrue(otherParty.countParticipants() == 1,
                Translations.t("party.errors.already-in-other")[0]);
            disbandParty(otherParty);
        }

        Participant participant = party.getParticipant(uniqueId);
        Validate.isTrue(participant != null,
            Translations.t("party.errors.no-invite")[0]);
        // An accepted participant is already in the party, so the invitation cannot be used again.
        Validate.isTrue(!participant.isAccepted(),
            Translations.t("party.errors.already-in")[0]);

        party.setParticipantAccepted(uniqueId);

        // Cancelling the timer stops whenExpired from running for a player who has already joined.
        if (participant.getExpirationTask() != null) {
            participant.getExpirationTask().cancel();
            participant.setExpirationTask(null);
        }
    }

    public void cancelInvitation(PartyImpl party, UUID uniqueId) {
        Participant participant = party.getParticipant(uniqueId);
        // Only pending invitations are cancelled; accepted members have to leave or be kicked.
        if (participant == null || participant.isAccepted()) return;

        party.removeParticipant(uniqueId);

        if (participant.getExpirationTask() != null) {
            participant.getExpirationTask().cancel();
            participant.setExpirationTask(null);
        }
    }

    public void kickPlayer(PartyImpl party, UUID uniqueId) {
        // Kicking goes through leaveParty, so the leader cannot be kicked.
        leaveParty(party, uniqueId);
    }

    public void promotePlayer(PartyImpl party, UUID uniqueId) {
        Participant newLeader = party.getParticipant(uniqueId);
        // Only accepted members can be promoted; a pending invitee is rejected.
        Validate.isTrue(newLeader != null && newLeader.isAccepted(), Translations.t("party.errors.player-not-in")[0]);

        UUID oldLeaderUniqueId = party.getLeaderUniqueId();
        party.setLeaderUniqueId(uniqueId);

        // The event is fired after the leader has changed and carries the previous leader's id.
        new PartyLeaderChangedEvent(party, oldLeaderUniqueId).callEvent();
    }

    public boolean leaveParty(PartyImpl party, UUID uniqueId) {
        // The leader must disband instead of leaving. Returns false when the player was not in the
        // party.
        Validate.isTrue(!party.getLeaderUniqueId().equals(uniqueId), "Player is the leader, use PartiesManager#disbandParty");
        return party.removeParticipant(uniqueId) != null;
    }

    public void disbandParty(PartyImpl party) {

        // Remove every participant through removeParticipant before disbanding.
        for (Participant participant : new ArrayList<>(party.getParticipants().values()))
            party.removeParticipant(participant.getUniqueId());

        party.unsafe().disband();
    }

    /**
     * Splits party members into balanced team fight groups.
     * Team sizes differ by at most 1 (e.g. 4 players → 2v2, 5 players → 3v2).
     * Supports 2, 3, and 4 team counts.
     *
     * @param party     the party to split
     * @param teamCount number of teams (2–4)
     * @return array of team groups, or null if not enough members
     */
    public PartyTeamGroup[] createTeamFightGroups(PartyImpl party, int teamCount) {
        Validate.isTrue(teamCount >= 2 && teamCount <= 4, "teamCount must be between 2 and 4");
        UUID[] members = party.getMembers().keySet().toArray(new UUID[0]);
        // Returns null when there are fewer members than teams, for example 3 members for 4 teams.
        if (members.length < teamCount) return null;

        PartyTeamGroup[] groups = new PartyTeamGroup[teamCount];
        int baseSize = members.length / teamCount;
        int remainder = members.length % teamCount;
        int index = 0;

        for (int i = 0; i < teamCount; i++) {
            // The first remainder teams take one extra member. Example: 7 members and 3 teams give
            // a base of 2 with remainder 1, so the sizes are 3, 2 and 2.
            int size = baseSize + (i < remainder ? 1 : 0);
            // Members are taken in the member map's key order, and LinkedHashSet keeps that order
            // within each team.
            Set<UUID> teamMembers = new LinkedHashSet<>();
            for (int j = 0; j < size; j++)
                teamMembers.add(members[index++]);
            groups[i] = new PartyTeamGroup(party, teamMembers, true);
        }
        return groups;
    }
}
