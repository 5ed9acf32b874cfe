/*
 * Matches unranked queue entries whose any-mode candidate sets overlap, building two full teams
 * first and only then choosing a mode and arena. processMatchmaking takes the next profile and
 * calls tryFormingTeams, which greedily fills both teams from a snapshot of the queue while
 * narrowing one shared candidate set. If ping checks skipped profiles and left a team short, it
 * falls back to searchPingFittingTeams. Once teams exist, the intersection of every member's
 * candidates is shuffled, and the first enabled mode that no player is cooling down on and that
 * has a free arena is started.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker.types;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Queue for players that accept any of their any-mode candidates. Profiles can be matched
 * exactly when their candidates intersect, for every team size. The actual mode and arena are
 * picked <em>after</em> the match is founded: each found match tries the common candidates in
 * random order and starts on the first one with a free arena of the queue's player mode.
 */
public class AnyModeUnrankedQueueMatchmaker extends UnrankedMatchsQueueMatchmaker {

    public AnyModeUnrankedQueueMatchmaker(MatchsManager manager, QueueOptions queueOptions) {
        super(manager, queueOptions);
    }

    /**
     * @return any available arena of this queue's player mode for an enabled mode among the
     *         candidates. The mode is chosen later, when the match is founded.
     */
    @Override
    public PhysicalArena findSuitableArenaNowOrNull(ProfileQueueData queueData) {
        // Copying into a list lets it be shuffled without touching the profile's own collection.
        // An entry with no candidates skips the loop and gets null.
        List<String> modes = new ArrayList<>(candidatesOf(queueData));
        Collections.shuffle(modes);
        for (String modeId : modes) {
            Mode mode = Duels.getModesManager().getModeOrNull(modeId);
            if (mode == null || !mode.isEnabled())
                continue;
            // An empty Optional places no map restriction on the arena lookup.
            PhysicalArena physicalArena = MatchFacade.findAvailableArena(
                    java.util.Optional.empty(), mode,
                    getQueueOptions().getPlayerMode());
            if (physicalArena != null)
                return physicalArena;
        }
        return null;
    }

    /**
     * {@inheritDoc} Players only match when there is at least one any-mode both of them accept.
     */
    @Override
    public Optional<List<MatchmakingTeam>> tryFormingTeams(ProfileQueueData player1) {
        checkIfValid(player1);

        int playersPerTeam = ArenaOperations.getPlayersPerTeam(getQueueOptions().getPlayerMode());

        // Works on a snapshot taken under the queue's lock, so removals from the copy below never
        // change the real queue.
        List<ProfileQueueData> queuedProfiles = new ArrayList<>();
        synchronized (getQueuedProfiles()) {
            queuedProfiles.addAll(getQueuedProfiles());
        }
        queuedProfiles.remove(player1);
        // Moved to the front so that, when it fits, player1 seeds team 0. If its candidates are
        // empty, no profile can join and the method returns empty.
        queuedProfiles.add(0, player1);

        // This set only shrinks and carries over from team 0 to team 1, so every placed profile
        // shares at least one mode with all earlier ones.
        Set<String> commonModes = new HashSet<>(candidatesOf(player1));
        List<MatchmakingTeam> teams = new ArrayList<>();
        boolean skippedDueToPing = false;
        for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
            List<ProfileQueueData> team = new ArrayList<>();
            int teamSize = 0;
            Iterator<ProfileQueueData> iterator = queuedProfiles.iterator();
            // A profile too large for the remaining slots is passed over. For example, with 2 per
            // team, a team already holding a solo player skips a party of 2 because 1 + 2 > 2.
            while (iterator.hasNext() && teamSize < playersPerTeam) {
                ProfileQueueData profile = iterator.next();
                if ((teamSize + profile.count()) <= playersPerTeam) {
                    // Only second-team candidates are checked, against team 0's profiles. Team 0
                    // never sets skippedDueToPing.
                    if (teamIndex == 1 && !MatchFacade.isWithinPingRanges(profile, teams.get(0).getProfiles())) {
                        skippedDueToPing = true;
                        continue;
                    }
                    // Intersects on a copy so that a profile with no overlap leaves commonModes
                    // unchanged.
                    Set<String> intersection = new HashSet<>(commonModes);
                    intersection.retainAll(candidatesOf(profile));
                    if (!intersection.isEmpty()) {
                        commonModes = intersection;
                        team.add(profile);
                        teamSize += profile.count();
                        // Removing from the snapshot stops a profile placed in team 0 from being
                        // reused for team 1.
                        iterator.remove();
                    }
                }
            }
            // A team counts only when it is exactly full. A short team ends the search, with the
            // ping fallback tried only if a ping skip happened.
            if (teamSize == playersPerTeam) {
                teams.add(new MatchmakingTeam(team));
            } else if (skippedDueToPing) {
                return searchPingFittingTeams(player1, playersPerTeam);
            } else {
                return Optional.empty();
            }
        }
        return Optional.of(teams);
    }

    /**
     * Fallback team search used when the greedy pairing fails after skipping candidates because
     * of the ping range.
     */
    private Optional<List<MatchmakingTeam>> searchPingFittingTeams(ProfileQueueData player1, int playersPerTeam) {
        // Takes a fresh snapshot because the first one lost the profiles that were placed on
        // teams.
        List<ProfileQueueData> queuedProfiles = new ArrayList<>();
        synchronized (getQueuedProfiles()) {
            queuedProfiles.addAll(getQueuedProfiles());
        }
        // The predicate accepts a profile only if its candidates still overlap with those of
        // everyone already on the team. It stops at the first empty intersection and accepts
        // anyone joining an empty team.
        return TeamSearch.find(player1, queuedProfiles, playersPerTeam, (team, profile) -> {
            Set<String> commonModes = new HashSet<>(candidatesOf(profile));
            for (ProfileQueueData teamProfile : team) {
                commonModes.retainAll(candidatesOf(teamProfile));
                if (commonModes.isEmpty()) return false;
            }
            return true;
        });
    }

    @Override
    public void processMatchmaking() {
        // Returns early when fewer than two entries are queued, before invalid profiles are
        // pruned.
        if (getQueuedProfiles().size() < 2) return;
        removeInvalidProfiles();
        ProfileQueueData queueData = getNextProfile();
        if (queueData == null) return;

        Optional<List<MatchmakingTeam>> optTeams = tryFormingTeams(queueData);
        if (!optTeams.isPresent()) return;

        List<MatchmakingTeam> teams = optTeams.get();
        MatchmakingTeam team1 = teams.get(0);
        MatchmakingTeam team2 = teams.get(1);

        List<List<Player>> players = new ArrayList<>();
        players.add(getPlayers(team1));
        players.add(getPlayers(team2));

        // Takes the intersection over all matched profiles rather than the greedy commonModes, so
        // both the normal and the ping-fallback paths end up with a mode everyone accepts.
        List<String> modes = new ArrayList<>(commonModes(teams));
        Collections.shuffle(modes);
        Mode mode = null;
        PhysicalArena physicalArena = null;
        for (String modeId : modes) {
            Mode candidate = Duels.getModesManager().getModeOrNull(modeId);
            if (candidate == null || !candidate.isEnabled())
                continue;
            // A mode is skipped when any single player is still on cooldown for it.
            if (isOnCooldown(candidate, players))
                continue;
            physicalArena = MatchFacade.findAvailableArena(
                    java.util.Optional.empty(), candidate,
                    getQueueOptions().getPlayerMode());
            if (physicalArena != null) {
                mode = candidate;
                break;
            }
        }
        // Keep the queue intact and try again on the next cycle, when an arena frees up or the
        // cooldown expires
        if (physicalArena == null) return;

        // Steps currentIndex back only once a mode and arena were found, so a cycle that fails to
        // find an arena leaves the cursor where getNextProfile put it.
        currentIndex--;
        List<ProfileQueueData> matched = new ArrayList<>(team1.getProfiles());
        matched.addAll(team2.getProfiles());
        // Players get the found message before startMatch. Queue entries are removed, with false,
        // only after startMatch returns normally.
        try {
            players.stream()
                    .flatMap(Collection::stream)
                    .forEach(p -> p.sendMessage(Translations.t("match-founded")));
            MatchFacade.startMatch(ProfileType.UNRANKED, physicalArena, mode,
                    getQueueOptions().getPlayerMode(), players, matched);
            team1.getProfiles().forEach(p -> getManager().removeProfileFromQueue(p.getProfile(), false));
            team2.getProfiles().forEach(p -> getManager().removeProfileFromQueue(p.getProfile(), false));
            return;
        } catch (IllegalArgumentException | IllegalStateException e) {
            players.stream()
                    .flatMap(Collection::stream)
                    .forEach(p -> p.sendMessage("§c" + e.getMessage()));
        } catch (Exception e) {
            players.stream()
                    .flatMap(Collection::stream)
                    .forEach(p -> p.sendMessage("§c" + e.getMessage()));
            Duels.getLogger().error("Error while starting any-mode match for mode " + mode.getIdentifier(), e);
        }
        // Reached only after a start throws, and passes every matched profile on so they stay
        // queued.
        QueueMatchmaker.keepQueuedAfterFailedStart(getManager(), matched);
    }

    /**
     * @return the modes every profile of every team accepts, i.e. the match intersection
     */
    private Set<String> commonModes(List<MatchmakingTeam> teams) {
        // Stays null until the first profile is seen, so a teams list with no profiles yields an
        // empty set instead of null.
        Set<String> common = null;
        for (MatchmakingTeam team : teams) {
            for (ProfileQueueData profile : team.getProfiles()) {
                if (common == null) {
                    common = new HashSet<>(candidatesOf(profile));
                } else {
                    common.retainAll(candidatesOf(profile));
                }
            }
        }
        return common == null ? Collections.emptySet() : common;
    }

    private static boolean isOnCooldown(Mode mode, List<List<Player>> players) {
        // The long multiplier keeps large cooldowns from overflowing int. For example, 30 seconds
        // becomes 30000 ms, and zero or negative disables the check.
        long cooldownMillis = mode.getCooldownSeconds() * 1000L;
        if (cooldownMillis <= 0L) return false;
        long now = System.currentTimeMillis();
        for (List<Player> team : players) {
            for (Player player : team) {
                // A player with no cached data never blocks a mode. The bound is inclusive: last
                // played at 10000 with a 30 s cooldown still blocks at now = 40000.
                PlayerData playerData = Duels.getPlayersManager().getCachedDataNow(player);
                if (playerData != null
                        && now <= playerData.getLastTimePlayed(mode.getIdentifier()) + cooldownMillis) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Collection<String> candidatesOf(ProfileQueueData queueData) {
        // Any other profile type yields an empty list, which can never intersect, so such entries
        // are never matched.
        if (queueData.getProfile() instanceof UnrankedMatchProfile)
            return ((UnrankedMatchProfile) queueData.getProfile()).getAnyModeCandidates();
        return Collections.emptyList();
    }

}
