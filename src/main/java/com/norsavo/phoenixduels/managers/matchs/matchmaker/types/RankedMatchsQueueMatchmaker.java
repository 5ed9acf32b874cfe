/*
 * Matches ranked queue entries two teams at a time for one mode and an optional map. Each
 * processMatchmaking call prunes invalid profiles, picks the next profile round-robin through
 * currentIndex, and checks that an arena is free. It then asks tryFormingTeams to build two full
 * teams around that profile from entries with compatible ELO. That search can reject entries that
 * share an IP address, and opposing entries outside the first team's ping ranges. A formed pair is
 * handed to MatchFacade.startMatch and removed from the queue; a failed start passes them to
 * keepQueuedAfterFailedStart. queuedProfiles and amountQueuedPlayers change together under the
 * list's lock, and the matching code works on copies.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker.types;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.RankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RankedMatchsQueueMatchmaker implements QueueMatchmaker<ProfileQueueData> {

    @Getter
    private final MatchsManager manager;
    @Getter
    private final QueueOptions queueOptions;
    /**
     * Queue order of entries. Also the lock guarding both this list and amountQueuedPlayers.
     */
    @Getter
    private final List<ProfileQueueData> queuedProfiles;

    /**
     * Sum of count() over queuedProfiles, so it counts players rather than profiles.
     */
    @Getter
    private int amountQueuedPlayers;

    /**
     * Index of the profile last returned by getNextProfile. processMatchmaking decrements it so
     * that the next call revisits the same position.
     */
    @Getter
    private int currentIndex;


    public RankedMatchsQueueMatchmaker(MatchsManager manager,
                                       QueueOptions queueOptions) {
        this.manager = manager;
        this.queueOptions = queueOptions;
        this.queuedProfiles = new ArrayList<>();

    }

    @Override
    public ProfileQueueData getNextProfile() {
        synchronized (queuedProfiles) {
            if (queuedProfiles.isEmpty()) {
                return null;
            }

            // Example with 4 queued profiles: index 2 gives 3, and the next call wraps to 0. After
            // a decrement from 3 to 2, profile 3 is returned again. An index of -1 is clamped to
            // 0, so the next call returns 1. The modulo keeps the index in range after the queue
            // shrinks.
            currentIndex = (Math.max(0, currentIndex) + 1) % queuedProfiles.size();
            return queuedProfiles.get(currentIndex);
        }
    }

    @Override
    public PhysicalArena findSuitableArenaNowOrNull(ProfileQueueData profile) {
        Mode mode = getArenaMode();
        if (mode == null) {
            return null;
        }

        Optional<Map> map = getMap();

        // The arena is chosen using the player mode from the profile's own options, not from
        // queueOptions.
        return MatchFacade.findAvailableArena(map, mode, profile.getOptions().getPlayerMode());
    }

    /**
     * Empty when the queue has no map id or the id matches no loaded map, leaving the map
     * unrestricted for the facade.
     */
    private Optional<Map> getMap() {
        if (queueOptions.getMapId() == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(Duels.getMapsManager().getMapOrNull(queueOptions.getMapId()));
    }

    @Override
    public Optional<List<MatchmakingTeam>> tryFormingTeams(ProfileQueueData profile) {
        checkIfValid(profile);
        int playersPerTeam = ArenaOperations.getPlayersPerTeam(getQueueOptions().getPlayerMode());

        // Repeats the size check from checkIfValid, with a different message.
        Validate.isTrue(profile.count() <= playersPerTeam,
                "Party can't be bigger then " + playersPerTeam + ", founded " + profile.count());

        int eloTolerance = Duels.getEloRanking().getTolerance();

        // Clone queue
        List<ProfileQueueData> profilesCopy = new ArrayList<>();
        synchronized (queuedProfiles) {
            profilesCopy.addAll(queuedProfiles);
        }
        // The seed is removed from the copy and placed first in compatibleProfiles, so it is never
        // compared with itself.
        profilesCopy.remove(profile);

        List<ProfileQueueData> compatibleProfiles = new ArrayList<>();
        compatibleProfiles.add(profile);

        boolean preventSameIp = Duels.getConfiguration().isMatchPreventSameIpRanked();

        // Greedy in queue order: a candidate must be within tolerance of every profile accepted so
        // far, not just the seed, and, when configured, share no IP with any of them. Example with
        // tolerance 100: seed 1000, A 1080 is accepted, then B 950 is rejected because |950-1080|
        // = 130, even though it is within 100 of the seed.
        for (ProfileQueueData target : profilesCopy) {
            boolean isCompatible = true;

            for (ProfileQueueData existingParty : compatibleProfiles) {
                if (Math.abs(getAverageElo(target) - getAverageElo(existingParty)) > eloTolerance) {
                    isCompatible = false;
                    break;
                }
                if (preventSameIp && sharesIpAddress(target, existingParty)) {
                    isCompatible = false;
                    break;
                }
            }

            if (isCompatible) {
                compatibleProfiles.add(target);
            }
        }

        // Sorting ascending groups neighbouring ratings into the same team. The seed can end up in
        // neither team: in 1v1 with A 950, B 960 and seed 1000, A and B form the two teams.
        compatibleProfiles.sort(Comparator.comparing(this::getAverageElo));

        List<MatchmakingTeam> formedTeams = new ArrayList<>();
        List<ProfileQueueData> teamProfiles = new ArrayList<>();
        int totalPlayers = 0;

        // First pass: fill the first team from the ELO-compatible profiles
        for (ProfileQueueData target : compatibleProfiles) {
            // Profiles that would overflow the team are skipped rather than ending the pass. With
            // 2 per team and counts 1, 2, 1, the first and third profiles fill the team and the
            // 2-player party is left for the second pass.
            if (totalPlayers + target.count() > playersPerTeam)
                continue;

            if (totalPlayers + target.count() <= playersPerTeam) {
                teamProfiles.add(target);
                totalPlayers += target.count();
            }

            if (totalPlayers == playersPerTeam) {
                MatchmakingTeam team = new MatchmakingTeam(teamProfiles);
                formedTeams.add(team);
                // Removing the filled team's profiles stops the second pass from reusing them.
                compatibleProfiles.removeAll(teamProfiles);
                break;
            }
        }

        // Second pass: fill the opposing team, skipping profiles outside the first team's ping ranges
        teamProfiles.clear();
        totalPlayers = 0;
        boolean pingRejected = false;

        for (ProfileQueueData target : compatibleProfiles) {
            if (totalPlayers + target.count() > playersPerTeam) continue;
            // The ping check applies only once a first team exists. pingRejected records that at
            // least one candidate was excluded for ping rather than size.
            if (!formedTeams.isEmpty() &&
                    !MatchFacade.isWithinPingRanges(target, formedTeams.get(0).getProfiles())) {
                pingRejected = true;
                continue;
            }

            if (totalPlayers + target.count() <= playersPerTeam) {
                teamProfiles.add(target);
                totalPlayers += target.count();
            }
            if (totalPlayers == playersPerTeam) {
                MatchmakingTeam team = new MatchmakingTeam(teamProfiles);
                formedTeams.add(team);
                compatibleProfiles.removeAll(teamProfiles);
                break;
            }
        }

        if (formedTeams.size() == 2) {
            return Optional.of(formedTeams);
        }

        // If ping ranges rejected candidates, fall back to the team search
        // over the combined pool sorted by ELO.
        if (pingRejected) {
            List<ProfileQueueData> pool = new ArrayList<>(formedTeams.get(0).getProfiles());
            pool.addAll(compatibleProfiles);
            pool.sort(Comparator.comparing(this::getAverageElo));
            return TeamSearch.find(profile, pool, playersPerTeam, null);
        }

        return Optional.empty();
    }

    /**
     * Compares only the host address of each online pair, ignoring ports. Participants who are
     * offline or have no address are skipped, so they cannot cause a rejection.
     */
    private boolean sharesIpAddress(ProfileQueueData a, ProfileQueueData b) {
        for (Participant participantA : a.getParticipants()) {
            Player playerA = Bukkit.getPlayer(participantA.getUniqueId());
            if (playerA == null || playerA.getAddress() == null) {
                continue;
            }
            for (Participant participantB : b.getParticipants()) {
                Player playerB = Bukkit.getPlayer(participantB.getUniqueId());
                if (playerB == null || playerB.getAddress() == null) {
                    continue;
                }
                if (playerA.getAddress().getAddress().equals(playerB.getAddress().getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums the mode rating of each online participant but divides by the full count(), so an
     * offline participant counts as 0. Example: two participants, one online at 1200, average 600.
     * The result is truncated to an int, and an empty profile gets the default rating.
     */
    private int getAverageElo(ProfileQueueData profile) {
        int count = profile.count();
        if (count == 0) {
            return getDefaultRating();
        }

        double averageElo = 0;
        for (Participant participant : profile.getParticipants()) {
            if (participant == null)
                continue;
            Player player = Bukkit.getPlayer(participant.getUniqueId());
            if (player == null)
                continue;

            PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, false);
            averageElo += (double) data.getRankingScore(profile.getOptions().getModeId(), getDefaultRating());
        }
        return (int) (averageElo / (double) count);
    }

    private int getDefaultRating() {
        return Duels.getEloRanking().getDefaultRating();
    }

    @Override
    public void processMatchmaking() {
        // Needs at least two queued profiles. This reads the list size before pruning and outside
        // the lock.
        if (queuedProfiles.size() < 2) {
            return;
        }
        removeInvalidProfiles();

        Mode mode = getArenaMode();
        if (mode == null) {
            return;
        }

        ProfileQueueData nextProfile = getNextProfile();
        if (nextProfile == null) {
            return;
        }

        PhysicalArena availableArena = findSuitableArenaNowOrNull(nextProfile);
        if (availableArena == null) {
            currentIndex--; // stay on this profile for the next attempt
            return;
        }

        Optional<List<MatchmakingTeam>> optional = tryFormingTeams(nextProfile);
        if (optional.isPresent()) {
            // Decremented so that the next call looks at the same queue position again.
            currentIndex--;

            List<MatchmakingTeam> teams = optional.get();

            MatchmakingTeam first = teams.get(0);
            MatchmakingTeam second = teams.get(1);

            // One list of online players per team, in the same order as the two formed teams.
            List<List<Player>> players = new ArrayList<>();

            players.add(getPlayers(first));
            players.add(getPlayers(second));

            List<ProfileQueueData> matched = new ArrayList<>(first.getProfiles());
            matched.addAll(second.getProfiles());

            try {
                players.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage(Translations.t("match-founded")));
                MatchFacade.startMatch(ProfileType.RANKED, availableArena, mode, getQueueOptions().getPlayerMode(), players,
                        matched);
                // Profiles leave the queue only after the start returns normally; the return then
                // skips the failure handling below.
                first.getProfiles().forEach(data -> manager.removeProfileFromQueue(data.getProfile(), false));
                second.getProfiles().forEach(data -> manager.removeProfileFromQueue(data.getProfile(), false));
                return;
            } catch (IllegalArgumentException | IllegalStateException e) {
                players.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage("§c" + e.getMessage()));
            } catch (Exception e) {
                players.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage("§c" + e.getMessage()));
                e.printStackTrace();
            }

            // Reached only when startMatch threw, so the matched profiles stay queued through
            // keepQueuedAfterFailedStart.
            QueueMatchmaker.keepQueuedAfterFailedStart(manager, matched);
        }
    }

    private void removeInvalidProfiles() {
        List<ProfileQueueData> profilesCopy;
        synchronized (queuedProfiles) {
            profilesCopy = new ArrayList<>(queuedProfiles);
        }

        for (ProfileQueueData queueData : profilesCopy) {
            // The cast expects every queued profile to be a RankedMatchProfile. The loop runs over
            // a copy because removal through the manager may change the list.
            RankedMatchProfile profile = (RankedMatchProfile) queueData.getProfile();

            if (profile.containsOfflineParticipants() || profile.containsPendingParticipants() ||
                    !profile.isMarkedAsQueued()) {
                manager.removeProfileFromQueue(profile, false);
            }
        }
    }

    /**
     * Flattens a team's profiles into their online players; offline participants are left out.
     */
    public List<Player> getPlayers(MatchmakingTeam team) {
        List<Player> players = new ArrayList<>();
        for (ProfileQueueData profileData : team.getProfiles()) {
            for (Participant participant : profileData.getParticipants()) {
                Player player = Bukkit.getPlayer(participant.getUniqueId());
                if (player != null) {
                    players.add(player);
                }
            }
        }

        return players;
    }

    private Mode getArenaMode() {
        return Duels.getModesManager().getModeOrNull(queueOptions.getModeId());
    }

    @Override
    public boolean addProfileToQueue(ProfileQueueData queueData) throws IllegalArgumentException {
        checkIfValid(queueData);
        // getQueuedProfiles returns the field itself, so this locks the same monitor as the other
        // queue methods. Only size is validated here, and a duplicate returns false without
        // changing the player count.
        synchronized (getQueuedProfiles()) {
            if (getQueuedProfiles().contains(queueData)) {
                return false;
            }

            if (getQueuedProfiles().add(queueData)) {
                this.amountQueuedPlayers += queueData.count();
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean removeProfileFromQueue(ProfileQueueData queueData) {
        synchronized (getQueuedProfiles()) {
            if (getQueuedProfiles().remove(queueData)) {
                this.amountQueuedPlayers -= queueData.count();
                return true;
            }

            return false;
        }
    }

    @Override
    public int countQueuedPlayers() {
        return amountQueuedPlayers;
    }

    @Override
    public void checkIfValid(ProfileQueueData profile) {
        // A profile may be smaller than a team, such as a partial party; tryFormingTeams combines
        // such profiles to fill teams.
        final int playersPerTeam = ArenaOperations.getPlayersPerTeam(getQueueOptions().getPlayerMode());

        Validate.isTrue(profile.count() <= playersPerTeam,
                String.format("Expected %d players, founded %d.", playersPerTeam, profile.count()));
    }
}
