/*
 * Keeps a process-wide registry of betting sessions keyed by the challenge profile's unique id,
 * plus a set of the ids of every participant in a registered session, so a player can sit in only
 * one bet at a time. startSession checks both, claims the participants, registers the session,
 * links it back to the profile and can mark an arena reserved. cancelSession undoes all of that
 * before calling the session's cancel, while finishSession only unregisters the session and frees
 * its participants before calling release. Both end paths return at once when the session is no
 * longer registered, so the teardown runs once however often either is called.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class BettingHandler {

    /**
     * Keyed by the profile's unique id, the same key getSession and hasSession look up.
     */
    private static final Map<UUID, BettingSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Ids of participants who belong to any registered session; isCurrentlyBetting reads it
     * without taking the lock.
     */
    private static final Set<UUID> ACTIVE_BETTERS = ConcurrentHashMap.newKeySet();

    public static BettingSession getSession(ChallengeMatchProfile matchProfile) {
        return SESSIONS.get(matchProfile.getUniqueId());
    }

    public static boolean hasSession(ChallengeMatchProfile matchProfile) {
        return SESSIONS.containsKey(matchProfile.getUniqueId());
    }

    public static BettingSession startSession(ChallengeMatchProfile matchProfile, @Nullable PhysicalArena reservedArena) {
        // Both the registry and the profile's own back-reference must be empty before a session is
        // created.
        Validate.isTrue(!hasSession(matchProfile), "Betting session already exists for this profile");
        Validate.isTrue(matchProfile.getBettingSession() == null, "Betting session already populated for this profile");

        BettingSession bettingSession = new BettingSession(matchProfile);

        // The check and the claim run under one lock, so two sessions started at the same time
        // that share a player cannot both pass the check.
        synchronized (ACTIVE_BETTERS) {
            for (Participant bettingParticipant : bettingSession.getPlayersBetting()) {
                Validate.isTrue(!ACTIVE_BETTERS.contains(bettingParticipant.getUniqueId()), "Player already in a bet");
            }

            for (Participant bettingParticipant : bettingSession.getPlayersBetting()) {
                ACTIVE_BETTERS.add(bettingParticipant.getUniqueId());
            }
        }

        // The session is registered only after all of its participants have been claimed.
        SESSIONS.put(matchProfile.getUniqueId(), bettingSession);
        matchProfile.unsafe().setBettingSession(bettingSession);

        if (reservedArena != null) {
            bettingSession.setReservedArena(reservedArena);
            // Keep the arena reserved for this session; cancelling the session frees it again.
            Duels.getMapsManager().getMapPool(reservedArena.getParent()).markReserved(reservedArena);
        }

        return bettingSession;
    }

    public static void cancelSession(BettingSession bettingSession) {
        // Removal matches on the session value by scanning the map, and the result gates the whole
        // teardown against running twice.
        boolean removed = SESSIONS.values().remove(bettingSession);
        if (!removed) {
            return;
        }

        PhysicalArena reserved = bettingSession.getReservedArena();
        if (reserved != null) {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(reserved.getParent());
            // The arena is handed back only while it is still marked reserved; if the pool's state
            // for it has since changed, it is left as it is.
            if (pool.isReserved(reserved)) {
                pool.markAvailable(reserved);
            }
            bettingSession.setReservedArena(null);
        }

        bettingSession.getMatchProfile().unsafe().setBettingSession(null);

        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : bettingSession.getPlayersBetting()) {
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            }
            bettingSession.getPlayersBetting().clear();
        }

        bettingSession.cancel();
    }

    /**
     * Unlike cancelSession, this keeps the reserved arena and the profile's link to the session.
     */
    public static void finishSession(BettingSession bettingSession) {
        boolean removed = SESSIONS.values().remove(bettingSession);
        if (!removed) {
            return;
        }

        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : bettingSession.getPlayersBetting()) {
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            }
            bettingSession.getPlayersBetting().clear();
        }

        bettingSession.release();
    }

    public static void cancelAllSessions() {
        // Iterates over a copy because cancelSession removes entries from the map, and each cancel
        // is wrapped so that one failure still lets the remaining sessions be cancelled.
        for (BettingSession session : new ArrayList<>(SESSIONS.values())) {
            try {
                cancelSession(session);
            } catch (RuntimeException exception) {
                Duels.getLogger().error("Failed to return the bets of a betting session", exception);
            }
        }
    }

    public static boolean isCurrentlyBetting(Participant participant) {
        return ACTIVE_BETTERS.contains(participant.getUniqueId());
    }
}
