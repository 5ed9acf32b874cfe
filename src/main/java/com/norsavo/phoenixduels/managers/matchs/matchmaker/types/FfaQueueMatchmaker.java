/*
 * Runs a free-for-all queue for one mode, driven by repeated processMatchmaking calls. Each call
 * prunes invalid profiles and checks again that the mode still allows FFA queueing. It then
 * advances a countdown state held in countdown, lastAnnouncedPlayers and arenaWarningSent. Once
 * the queued player count reaches the mode's minimum the countdown starts. When the countdown
 * reaches zero, or the queue holds the maximum, startMatch turns each online queued player into a
 * one-player team and hands them to MatchFacade. addProfileToQueue and removeProfileFromQueue keep
 * queuedProfiles and amountQueuedPlayers in step under the list's lock, and the per-call logic
 * works on copies of that list.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker.types;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FfaQueueMatchmaker implements QueueMatchmaker<ProfileQueueData> {

    @Getter
    private final MatchsManager manager;
    @Getter
    private final QueueOptions queueOptions;
    @Getter
    private final List<ProfileQueueData> queuedProfiles;

    /**
     * Sum of count() over queuedProfiles, changed only inside the list lock; the min and max
     * thresholds compare against this player total, not the number of profiles.
     */
    @Getter
    private int amountQueuedPlayers;
    /**
     * -1 means no countdown is running. 0 means it ran out and a start is pending, which is
     * retried on each call while no arena is free or fewer than two players are online. A positive
     * value is the number of calls left.
     */
    @Getter
    private int countdown;
    /**
     * -1 differs from any real player count, so the first waiting message after a reset is always
     * sent.
     */
    @Getter
    private int lastAnnouncedPlayers;
    /**
     * Limits the waiting-for-arena message to once per countdown cycle; reset clears it.
     */
    @Getter
    private boolean arenaWarningSent;

    public FfaQueueMatchmaker(MatchsManager manager, QueueOptions queueOptions) {
        this.manager = manager;
        this.queueOptions = queueOptions;
        this.queuedProfiles = new ArrayList<>();
        this.countdown = -1;
        this.lastAnnouncedPlayers = -1;
    }

    @Override
    public void processMatchmaking() {
        if (queuedProfiles.isEmpty()) {
            reset();
            return;
        }

        // Pruning runs before the copy is taken, so the rest of this call works on the queue as it
        // stands after invalid profiles are dropped.
        removeInvalidProfiles();
        List<ProfileQueueData> snapshot = snapshot();
        if (snapshot.isEmpty()) {
            reset();
            return;
        }

        Mode mode = getMode();
        // The mode is looked up again on every call. A mode that disappears, is disabled or stops
        // allowing FFA queues empties this queue, with a message to each profile.
        if (mode == null || !mode.isEnabled() || !mode.isFfaQueueAllowed()) {
            for (ProfileQueueData data : snapshot) {
                data.getProfile().sendMessage(Translations.t("queue.ffa.mode-not-supported"));
                manager.removeProfileFromQueue(data.getProfile(), false);
            }
            reset();
            return;
        }

        int players = amountQueuedPlayers;
        int min = mode.getFfaQueueMinPlayers();
        int max = mode.getFfaQueueMaxPlayers();

        // Below the minimum, a running countdown is cancelled with a message. Otherwise the
        // waiting message goes out only when the count differs from the last announced one, so
        // repeated calls with the same count stay quiet.
        if (players < min) {
            if (countdown >= 0) {
                broadcast(snapshot, Translations.t("queue.ffa.countdown-cancelled",
                        "%mode%", mode.getDisplayName(), "%players%", players, "%min%", min, "%max%", max));
                countdown = -1;
                arenaWarningSent = false;
            } else if (players != lastAnnouncedPlayers) {
                broadcast(snapshot, Translations.t("queue.ffa.waiting",
                        "%mode%", mode.getDisplayName(), "%players%", players, "%min%", min, "%max%", max));
            }
            lastAnnouncedPlayers = players;
            return;
        }

        // Starting the countdown returns right after announcing it, so the first decrement happens
        // on the next call. If the mode's countdown is 0 or the queue is already at the maximum,
        // control falls through and starts the match at once.
        if (countdown < 0) {
            countdown = mode.getFfaQueueCountdownSeconds();
            lastAnnouncedPlayers = players;
            if (countdown > 0 && players < max) {
                broadcast(snapshot, Translations.t("queue.ffa.countdown-started",
                        "%mode%", mode.getDisplayName(), "%seconds%", countdown, "%players%", players, "%min%", min, "%max%", max));
                return;
            }
        } else if (countdown > 0) {
            countdown--;
            // Example: a 30-second countdown announces 30 when started, then 20, 10 and each of 5
            // down to 1. Reaching 0 is silent and falls through to startMatch.
            if (countdown > 0 && players < max && (countdown <= 5 || countdown % 10 == 0)) {
                broadcast(snapshot, Translations.t("queue.ffa.countdown",
                        "%mode%", mode.getDisplayName(), "%seconds%", countdown, "%players%", players, "%min%", min, "%max%", max));
            }
        }

        // Reaching the maximum player count overrides any time left on the countdown.
        if (countdown > 0 && players < max) {
            return;
        }

        startMatch(mode, snapshot, max);
    }

    /**
     * Returns without reset when no arena is free or fewer than two online players are found. This
     * leaves countdown at 0, so the next processMatchmaking call tries again.
     */
    private void startMatch(Mode mode, List<ProfileQueueData> snapshot, int max) {
        PhysicalArena arena = MatchFacade.findAvailableFfaArena(mode);
        if (arena == null) {
            if (!arenaWarningSent) {
                broadcast(snapshot, Translations.t("queue.ffa.waiting-arena", "%mode%", mode.getDisplayName()));
                arenaWarningSent = true;
            }
            return;
        }

        List<ProfileQueueData> selected = new ArrayList<>();
        List<List<Player>> teams = new ArrayList<>();

        for (ProfileQueueData data : snapshot) {
            // The cap is checked before each profile. With the single-participant profiles that
            // checkIfValid requires, at most max teams are built and later profiles stay queued.
            if (teams.size() >= max) {
                break;
            }

            List<Player> members = new ArrayList<>();
            for (Participant participant : data.getParticipants()) {
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                if (player != null) {
                    members.add(player);
                }
            }
            // Profiles with no online participant are skipped and stay in the queue.
            if (members.isEmpty()) {
                continue;
            }

            selected.add(data);
            for (Player member : members) {
                teams.add(Lists.newArrayList(member));
            }
        }

        if (teams.size() < 2) {
            return;
        }

        try {
            teams.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage(Translations.t("match-founded")));
            MatchFacade.startMatch(ProfileType.UNRANKED, arena, mode, PlayerMode.FFA_QUEUE, teams, selected);

            // Profiles leave the queue only after MatchFacade.startMatch returns normally. If it
            // throws, the selected profiles go to keepQueuedAfterFailedStart instead.
            for (ProfileQueueData data : selected) {
                manager.removeProfileFromQueue(data.getProfile(), true);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            teams.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage("§c" + e.getMessage()));
            QueueMatchmaker.keepQueuedAfterFailedStart(manager, selected);
        } catch (Exception e) {
            teams.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage("§c" + e.getMessage()));
            Duels.getLogger().error("Failed to start FFA queue match on mode " + mode.getIdentifier(), e);
            QueueMatchmaker.keepQueuedAfterFailedStart(manager, selected);
        }

        // Reset runs after both success and failure. After a failed start, a fresh countdown
        // begins on the next call if the minimum is still met.
        reset();
    }

    private void reset() {
        countdown = -1;
        lastAnnouncedPlayers = -1;
        arenaWarningSent = false;
    }

    private void broadcast(List<ProfileQueueData> profiles, String[] message) {
        for (ProfileQueueData data : profiles) {
            data.getProfile().sendMessage(message);
        }
    }

    private List<ProfileQueueData> snapshot() {
        // The copy is made under the lock so callers can iterate it, and remove profiles from the
        // queue while doing so, without holding the lock.
        synchronized (queuedProfiles) {
            return new ArrayList<>(queuedProfiles);
        }
    }

    /**
     * Iterates a copy because removal through the manager may change queuedProfiles mid-loop. The
     * cast expects every queued profile to be an UnrankedMatchProfile.
     */
    private void removeInvalidProfiles() {
        for (ProfileQueueData data : snapshot()) {
            UnrankedMatchProfile profile = (UnrankedMatchProfile) data.getProfile();
            if (profile.containsOfflineParticipants()
                    || profile.containsPendingParticipants()
                    || !profile.isMarkedAsQueued()) {
                manager.removeProfileFromQueue(profile, false);
            }
        }
    }

    private Mode getMode() {
        return Duels.getModesManager().getModeOrNull(queueOptions.getModeId());
    }

    @Override
    public ProfileQueueData getNextProfile() {
        synchronized (queuedProfiles) {
            return queuedProfiles.isEmpty() ? null : queuedProfiles.get(0);
        }
    }

    @Override
    public PhysicalArena findSuitableArenaNowOrNull(ProfileQueueData profile) {
        Mode mode = getMode();
        return mode == null ? null : MatchFacade.findAvailableFfaArena(mode);
    }

    @Override
    public Optional<List<MatchmakingTeam>> tryFormingTeams(ProfileQueueData profile) {
        return Optional.empty();
    }

    @Override
    public boolean addProfileToQueue(ProfileQueueData data) throws IllegalArgumentException {
        checkIfValid(data);
        Validate.isTrue(data.getProfile().isMarkedAsQueued(), "Profile should already be marked as queued");
        Validate.isTrue(queueOptions.equals(data.getProfile().getQueuedOptions()), "Queued Options of this matchmaking doesnt match this profile");

        synchronized (queuedProfiles) {
            if (queuedProfiles.contains(data)) {
                return false;
            }

            queuedProfiles.add(data);
            amountQueuedPlayers += data.count();
            return true;
        }
    }

    @Override
    public boolean removeProfileFromQueue(ProfileQueueData data) {
        synchronized (queuedProfiles) {
            if (queuedProfiles.remove(data)) {
                amountQueuedPlayers -= data.count();
                return true;
            }
        }
        return false;
    }

    @Override
    public int countQueuedPlayers() {
        return amountQueuedPlayers;
    }

    @Override
    public void checkIfValid(ProfileQueueData profile) {
        // A profile must hold exactly one player. The first line of the translated message is used
        // as the error text.
        Validate.isTrue(profile.count() == 1, Translations.t("party.errors.many-members")[0]);
    }
}
