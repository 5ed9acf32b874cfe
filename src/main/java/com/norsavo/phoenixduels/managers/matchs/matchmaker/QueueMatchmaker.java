package com.norsavo.phoenixduels.managers.matchs.matchmaker;

import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

import lombok.Getter;

/**
 * Handle the queue and check the next profiles to attempt match
 *
 * @param <T> The queue data type
 */
public interface QueueMatchmaker<T extends QueueData> {

    /**
     * Get the current Queue Options
     *
     * @return Queue Options
     */
    QueueOptions getQueueOptions();

    /**
     * Gets the Queued Profiles in this queue
     *
     * @return The Profiles
     */
    List<T> getQueuedProfiles();

    /**
     * Count the number of players in the queue
     *
     * @return The number of players in the queue
     */
    int countQueuedPlayers();

    /**
     * Finds a physical arena that is available for the given profile
     *
     * @return Physical arena that is available or null
     */
    PhysicalArena findSuitableArenaNowOrNull(T profile);

    /**
     * Make Teams with the next profiles
     *
     * @return List of teams or an empty optional
     */
    Optional<List<MatchmakingTeam>> tryFormingTeams(T profilesPool);

    /**
     * Process the matchmaking algorithm for a queue data
     */
    void processMatchmaking();

    T getNextProfile();

    /**
     * Add Profile to Queue
     *
     * @param profile Profile to be queued
     */
    boolean addProfileToQueue(T profile) throws IllegalArgumentException;

    /**
     * Remove Profile from Queue
     *
     * @param profile Profile to remove from the queue
     */
    boolean removeProfileFromQueue(T profile);

    /**
     * Check if a profile are still valid while being queued
     *
     * @param profile profile to check
     */
    void checkIfValid(T profile);

    static void keepQueuedAfterFailedStart(MatchsManager manager, Collection<ProfileQueueData> profiles) {
        for (ProfileQueueData data : profiles) {
            MatchProfile profile = data.getProfile();
            if (!profile.isMarkedAsQueued()) continue;
            // The first failed start keeps the profile queued; a second consecutive failure
            // removes it and resets the count.
            if (profile.recordFailedStart() > 1) {
                profile.clearFailedStarts();
                manager.removeProfileFromQueue(profile, true);
                profile.sendMessage(Translations.t("match.errors.start-failed-unqueued"));
            } else
                profile.sendMessage(Translations.t("match.errors.start-failed-requeued"));
        }
    }

    /**
     * Resets the failure counters, so only back-to-back failed starts lead to removal.
     */
    static void forgetFailedStarts(Collection<ProfileQueueData> profiles) {
        for (ProfileQueueData data : profiles)
            data.getProfile().clearFailedStarts();
    }

    /**
     * Bounded backtracking search that splits queue entries into two teams of exactly
     * playersPerTeam players each.
     */
    final class TeamSearch {
        /**
         * Limits how many complete first teams are tried as a base for a second team.
         */
        private static final int MAX_FIRST_TEAMS = 32;
        /**
         * Shared budget of candidate checks across all recursion levels, so a large pool cannot
         * make one search unbounded.
         */
        private static final int MAX_STEPS = 2048;

        private final List<ProfileQueueData> pool;
        private final int playersPerTeam;
        private final BiPredicate<List<ProfileQueueData>, ProfileQueueData> fits;
        private final List<ProfileQueueData> first = new ArrayList<>();
        private final List<ProfileQueueData> second = new ArrayList<>();
        private final List<ProfileQueueData> selected = new ArrayList<>();
        private int firstTeams;
        private int steps;

        private TeamSearch(List<ProfileQueueData> pool, int playersPerTeam, BiPredicate<List<ProfileQueueData>, ProfileQueueData> fits) {
            this.pool = pool;
            this.playersPerTeam = playersPerTeam;
            this.fits = fits;
        }

        // Search deep enough to use splits such as 1 + 2 for 2v2, but avoid sampling every first team.
        public static Optional<List<MatchmakingTeam>> find(ProfileQueueData base, List<ProfileQueueData> pool,
                                                           int playersPerTeam, BiPredicate<List<ProfileQueueData>, ProfileQueueData> fits) {
            // An entry larger than a whole team can never be placed, so the search stops at once.
            if (base.count() > playersPerTeam) return Optional.empty();
            List<ProfileQueueData> others = new ArrayList<>(pool);
            // base always leads the first team and is removed from the candidates so it cannot
            // appear twice; the removal uses equals, that is, profile identity.
            others.remove(base);
            TeamSearch search = new TeamSearch(others, playersPerTeam, fits);
            search.first.add(base);
            search.selected.add(base);
            if (!search.fillFirst(0, base.count())) return Optional.empty();
            return Optional.of(Arrays.asList(new MatchmakingTeam(search.first), new MatchmakingTeam(search.second)));
        }

        private boolean fits(ProfileQueueData target) {
            // A null predicate accepts every candidate; otherwise each candidate is checked
            // against everyone chosen so far on both teams.
            return fits == null || fits.test(selected, target);
        }

        private boolean fillFirst(int from, int total) {
            if (total == playersPerTeam) {
                firstTeams++;
                // Once the first team is full, exactly one second-team search is run; on failure,
                // the search backtracks to the next first-team combination.
                return fillSecond(eligibleOpponents(), 0, 0);
            }
            for (int index = from; index < pool.size(); index++) {
                // Returning false here also makes all callers fail, so reaching a limit ends the
                // whole search with no result.
                if (firstTeams >= MAX_FIRST_TEAMS || steps >= MAX_STEPS) return false;
                steps++;
                ProfileQueueData target = pool.get(index);
                // Candidates are taken in pool order starting at from, so each combination is
                // tried only once; for 2v2 a solo base can pair with one solo, and a team of two
                // with one party of two.
                if (total + target.count() > playersPerTeam || !fits(target)) continue;
                first.add(target);
                selected.add(target);
                if (fillFirst(index + 1, total + target.count())) return true;
                // The last pick is undone on both lists so they stay in step with each other.
                first.remove(first.size() - 1);
                selected.remove(selected.size() - 1);
            }
            return false;
        }

        private List<ProfileQueueData> eligibleOpponents() {
            List<ProfileQueueData> eligible = new ArrayList<>();
            for (ProfileQueueData target : pool) {
                if (steps >= MAX_STEPS) break;
                steps++;
                // Opponents must not already be in the first team, must fit in a team, and must be
                // within the first team's ping ranges.
                if (!first.contains(target) && target.count() <= playersPerTeam && MatchFacade.isWithinPingRanges(target, first))
                    eligible.add(target);
            }
            return eligible;
        }

        private boolean fillSecond(List<ProfileQueueData> eligible, int from, int total) {
            // Exact equality is needed; a team of fewer players never succeeds.
            if (total == playersPerTeam) return true;
            for (int index = from; index < eligible.size() && steps < MAX_STEPS; index++) {
                steps++;
                ProfileQueueData target = eligible.get(index);
                if (total + target.count() <= playersPerTeam && fits(target)) {
                    second.add(target);
                    selected.add(target);
                    if (fillSecond(eligible, index + 1, total + target.count())) return true;
                    second.remove(second.size() - 1);
                    selected.remove(selected.size() - 1);
                }
            }
            return false;
        }
    }

    class MatchmakingTeam {
        @Getter
        private final List<ProfileQueueData> profiles;

        public MatchmakingTeam(List<ProfileQueueData> profiles) {
            // The list is copied, so later backtracking on the search lists does not change a team
            // already built.
            this.profiles = new ArrayList<>(profiles);
        }
    }
}
