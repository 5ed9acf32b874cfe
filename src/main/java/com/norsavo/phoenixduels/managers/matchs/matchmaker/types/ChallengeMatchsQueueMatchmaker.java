/*
 * Queues challenge profiles and starts each one on its own once an arena for its selected mode is
 * free, rather than pairing entries. processMatchmaking prunes entries with pending, offline or
 * unqueued participants and advances a round-robin cursor through getNextProfile. It then looks up
 * an arena, limited to the queue's map when one resolves, and either opens a bet or starts the
 * match. The queue list, the cursor and a running participant count are shared state, with add,
 * remove and cursor moves done under the list's own monitor.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker.types;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.facades.BetsFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

/**
 * Matchmaking class for challenges: each queued challenge profile is started on its own once an
 * arena for its selected mode is available.
 */
@Getter
public class ChallengeMatchsQueueMatchmaker implements QueueMatchmaker<ProfileQueueData> {

    private final MatchsManager manager;
    private final QueueOptions queueOptions;
    /**
     * Copy-on-write, so the loop in removeInvalidProfiles walks a snapshot and removals during it
     * cannot throw ConcurrentModificationException.
     */
    private final List<ProfileQueueData> queuedProfiles = new CopyOnWriteArrayList<>();
    /**
     * A running participant total, raised in addProfileToQueue and lowered in
     * removeProfileFromQueue.
     */
    private int amountQueuedPlayers;
    /**
     * Round-robin cursor. It can drop to -1 after processMatchmaking steps it back, which
     * getNextProfile clamps.
     */
    private int currentIndex;

    public ChallengeMatchsQueueMatchmaker(MatchsManager manager, QueueOptions queueOptions) {
        this.manager = manager;
        this.queueOptions = queueOptions;
    }

    @Override
    public ProfileQueueData getNextProfile() {
        synchronized (queuedProfiles) {
            if (queuedProfiles.isEmpty()) return null;
            // Increments before reading, so a fresh cursor of 0 first returns index 1. With size
            // 3, cursor 2 gives (2 + 1) % 3 = 0, and cursor -1 is clamped to 0 and gives 1.
            currentIndex = (Math.max(0, currentIndex) + 1) % queuedProfiles.size();
            return queuedProfiles.get(currentIndex);
        }
    }

    /**
     * @return -> An available arena for the selected mode, or null if there is none
     */
    @Override
    public PhysicalArena findSuitableArenaNowOrNull(ProfileQueueData queueData) {
        ChallengeMatchProfile matchProfile = (ChallengeMatchProfile) queueData.getProfile();
        Mode mode = Duels.getModesManager().getModeOrNull(matchProfile.getSelectedModeId());
        // An unknown mode id yields no arena, which processMatchmaking treats as not ready yet.
        if(mode == null) return null;

        Optional<Map> map = getMap();

        return MatchFacade
                .findAvailableArena(
                        map,
                        mode,
                        queueData.getOptions().getPlayerMode()
                );
    }

    /**
     * @return -> A single team containing the queued challenge profile
     */
    @Override
    public Optional<List<MatchmakingTeam>> tryFormingTeams(ProfileQueueData queueData) {
        checkIfValid(queueData);

        // Never empty: an invalid profile fails in checkIfValid before this line.
        return Optional.of(Lists.newArrayList(
                new MatchmakingTeam(Lists.newArrayList(queueData))
        ));
    }

    /**
     * Start the matchmaking process. If an arena is available for the next queued profile,
     * starts its bet or its match.
     */
    @Override
    public void processMatchmaking() {
        if (queuedProfiles.isEmpty()) return;

        removeInvalidProfiles();

        ProfileQueueData queueData = getNextProfile();
        if (queueData == null) return;

        PhysicalArena physicalArena = findSuitableArenaNowOrNull(queueData);
        if (physicalArena == null) {
            // With an unchanged queue, stepping back makes the next getNextProfile return the same
            // entry, so it is retried. For example, cursor 2 goes to 1 and the next call returns 2
            // again.
            currentIndex--;
            return;
        }

        Optional<List<MatchmakingTeam>> optTeams = tryFormingTeams(queueData);
        if (optTeams.isPresent()) {
            // The current entry is about to leave and later entries shift down one. For example,
            // with size 3, removing index 1 steps the cursor to 0, and the next call returns 1,
            // the former index 2.
            currentIndex--;

            ChallengeMatchProfile profile = (ChallengeMatchProfile) queueData.getProfile();
            // Removed before starting, so a start that throws below does not put the profile back
            // in the queue.
            manager.removeProfileFromQueue(profile, true);

            try {
                profile.sendMessage(Translations.t("match-founded"));
                // Takes the bet path only while item betting is enabled and not yet over;
                // otherwise the match starts directly.
                if(profile.isItemsBettingEnabled() && !profile.isBettingOver()) {
                    BetsFacade
                            .startBet(profile, physicalArena);
                } else {
                    MatchFacade
                            .startMatch(profile, physicalArena);
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                profile.sendMessage("§c" + e.getMessage());
            } catch (Exception e) {
                profile.sendMessage("§c" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes profiles that do not fulfill all requirements
     */
    private void removeInvalidProfiles() {
        for (ProfileQueueData queueData : queuedProfiles) {
            ChallengeMatchProfile profile = (ChallengeMatchProfile) queueData.getProfile();
            // Any one of these conditions removes the entry; iteration continues over the
            // snapshot.
            if (
                    profile.containsPendingParticipants()
                            || profile.containsOfflineParticipants()
                            || !profile.isMarkedAsQueued()
            ) {
                manager.removeProfileFromQueue(profile, false);
            }
        }
    }

    @Override
    public void checkIfValid(ProfileQueueData queueData) {
        ChallengeMatchProfile profile = (ChallengeMatchProfile) queueData.getProfile();
        // Both the id and its lookup in the plugin's modes manager must be non-null.
        Validate.isTrue(profile.getSelectedModeId() != null
                && getManager().getPlugin().getModesManager().getModeOrNull(profile.getSelectedModeId()) != null, "Arena Mode can't be null");
    }

    /**
     * @return -> Map requested in the QueueOptions if present
     */
    private Optional<Map> getMap() {
        if(queueOptions.getMapId() == null) {
            return Optional.empty();
        } else {
            // An id that names no known map becomes empty, which lets any map be used.
            return Optional.ofNullable(Duels.getMapsManager().getMapOrNull(queueOptions.getMapId()));
        }
    }

    @Override
    public boolean addProfileToQueue(ProfileQueueData queueData) throws IllegalArgumentException {
        ChallengeMatchProfile profile = (ChallengeMatchProfile) queueData.getProfile();
        checkIfValid(queueData);

        synchronized (getQueuedProfiles()) {
            // A duplicate entry is rejected without changing the participant count.
            if(getQueuedProfiles().contains(queueData)) return false;
            getQueuedProfiles().add(queueData);
            amountQueuedPlayers += profile.countParticipants();
            return true;
        }
    }

    @Override
    public boolean removeProfileFromQueue(ProfileQueueData queueData) {
        synchronized (getQueuedProfiles()) {
            if(getQueuedProfiles().remove(queueData)) {
                // Lowers the count only when an entry was actually removed.
                amountQueuedPlayers -= queueData.count();
                return true;
            }
            return false;
        }
    }

    @Override
    public int countQueuedPlayers() {
        // Reads the running total without taking the list's lock.
        return amountQueuedPlayers;
    }

}
