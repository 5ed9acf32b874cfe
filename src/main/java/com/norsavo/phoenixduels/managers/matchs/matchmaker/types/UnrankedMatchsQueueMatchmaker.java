/*
 * Runs an unranked queue for one set of queue options and turns queued profiles into two-team
 * matches. Profiles enter through addProfileToQueue after size and option checks and leave through
 * removeProfileFromQueue; both hold the list's monitor and keep amountQueuedPlayers in step. Each
 * processMatchmaking pass drops invalid profiles, takes the next profile in round-robin order,
 * needs a free arena, then asks tryFormingTeams for two full teams, the second held to the ping
 * range of the first. After a successful start the matched profiles are removed through the
 * manager; if the start throws, they are handed to QueueMatchmaker.keepQueuedAfterFailedStart
 * instead.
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

@Getter
public class UnrankedMatchsQueueMatchmaker implements QueueMatchmaker<ProfileQueueData> {
	@Getter private final MatchsManager manager;
	private final QueueOptions queueOptions;
	private final List<ProfileQueueData> queuedProfiles = new ArrayList<>();
	private int amountQueuedPlayers;
	/**
	 * Slot of the profile last returned by getNextProfile; processMatchmaking steps it back by one
	 * so the next pass lands on the same slot.
	 */
	protected int currentIndex;
	
	public UnrankedMatchsQueueMatchmaker(MatchsManager manager, QueueOptions queueOptions) {
		this.manager = manager;
		this.queueOptions = queueOptions;
	}
	
	@Override
	public ProfileQueueData getNextProfile() {
		synchronized (queuedProfiles) {
			if (queuedProfiles.isEmpty())
				return null;
			
			// Example: with 3 profiles and currentIndex 2 the result is (2+1)%3 = 0; a negative
			// index counts as 0, so -1 yields 1.
			currentIndex = (Math.max(0, currentIndex) + 1) % queuedProfiles.size();
			return queuedProfiles.get(currentIndex);
		}
	}
	
	@Override
	public PhysicalArena findSuitableArenaNowOrNull(ProfileQueueData profile) {
		Mode mode = getArenaMode();
		if (mode == null)
			return null;
		
		Optional<Map> map = getMap();
		return MatchFacade.findAvailableArena(map, mode, profile.getOptions().getPlayerMode());
	}
	
	private Optional<Map> getMap() {
		if (queueOptions.getMapId() == null)
			return Optional.empty();
		
		// Empty both when no map id is configured and when the id resolves to no map.
		return Optional.ofNullable(Duels.getMapsManager().getMapOrNull(queueOptions.getMapId()));
	}
	
	@Override
	public Optional<List<QueueMatchmaker.MatchmakingTeam>> tryFormingTeams(ProfileQueueData profile) {
		checkIfValid(profile);
		int playersPerTeam = ArenaOperations.getPlayersPerTeam(getQueueOptions().getPlayerMode());
		Validate.isTrue(profile.count() <= playersPerTeam, "Party can't be bigger then " + playersPerTeam + ", founded " + profile.count());
		List<ProfileQueueData> profilesCopy = new ArrayList<>();
		// Snapshot under the lock so the scan below runs without holding the monitor.
		synchronized (queuedProfiles) {
			profilesCopy.addAll(queuedProfiles);
		}
		
		profilesCopy.remove(profile);
		List<ProfileQueueData> compatibleProfiles = new ArrayList<>();
		// The given profile is placed first so the first team is always built around it.
		compatibleProfiles.add(profile);
		compatibleProfiles.addAll(profilesCopy);
		List<QueueMatchmaker.MatchmakingTeam> formedTeams = new ArrayList<>();
		List<ProfileQueueData> teamProfiles = new ArrayList<>();
		int totalPlayers = 0;
		// Greedy first fit: a profile that would overflow the team is skipped while later, smaller
		// ones may still fill it. Example: playersPerTeam 2 and counts [1, 2, 1] gives a team of
		// the first and third profiles.
		for (ProfileQueueData target : compatibleProfiles) {
			if (totalPlayers + target.count() > playersPerTeam)
				continue;
			
			if (totalPlayers + target.count() <= playersPerTeam) {
				teamProfiles.add(target);
				totalPlayers += target.count();
			}
			
			if (totalPlayers == playersPerTeam) {
				QueueMatchmaker.MatchmakingTeam team = new QueueMatchmaker.MatchmakingTeam(teamProfiles);
				formedTeams.add(team);
				// The break right after removeAll keeps the for-each from continuing over the
				// changed list; the removed members can't join the second team.
				compatibleProfiles.removeAll(teamProfiles);
				break;
			}
		}

		teamProfiles.clear();
		totalPlayers = 0;
		boolean pingRejected = false;
		// Second team: only profiles within the ping range of the first team
		for (ProfileQueueData target : compatibleProfiles) {
			if (totalPlayers + target.count() > playersPerTeam)
				continue;

			// With no full first team there is nothing to compare against, so no ping check
			// applies; pingRejected notes that someone was skipped only for ping.
			if (!formedTeams.isEmpty() && !MatchFacade.isWithinPingRanges(target, formedTeams.get(0).getProfiles())) {
				pingRejected = true;
				continue;
			}

			if (totalPlayers + target.count() <= playersPerTeam) {
				teamProfiles.add(target);
				totalPlayers += target.count();
			}

			if (totalPlayers == playersPerTeam) {
				QueueMatchmaker.MatchmakingTeam team = new QueueMatchmaker.MatchmakingTeam(teamProfiles);
				formedTeams.add(team);
				compatibleProfiles.removeAll(teamProfiles);
				break;
			}
		}

		// Success needs two full teams; a lone first team is discarded.
		if (formedTeams.size() == 2)
			return Optional.of(formedTeams);

		if (pingRejected) {
			// The fallback search gets the whole snapshot with the profile back at its head,
			// unfiltered by ping.
			profilesCopy.add(0, profile);
			return QueueMatchmaker.TeamSearch.find(profile, profilesCopy, playersPerTeam, null);
		}

		return Optional.empty();
	}

	@Override
	public void processMatchmaking() {
		// Two teams need at least two profiles, so smaller queues exit before any lookup.
		if (queuedProfiles.size() < 2)
			return;
		
		removeInvalidProfiles();
		Mode mode = getArenaMode();
		if (mode == null)
			return;
		
		ProfileQueueData nextProfile = getNextProfile();
		if (nextProfile == null)
			return;
		
		PhysicalArena availableArena = findSuitableArenaNowOrNull(nextProfile);
		if (availableArena == null) {
			// Undoes the advance in getNextProfile so this profile is tried again on the next
			// pass.
			currentIndex--;
			return;
		}
		
		Optional<List<QueueMatchmaker.MatchmakingTeam>> optional = tryFormingTeams(nextProfile);
		if (optional.isPresent()) {
			// Stepped back again because the matched profiles are about to leave the list.
			currentIndex--;
			List<QueueMatchmaker.MatchmakingTeam> teams = optional.get();
			QueueMatchmaker.MatchmakingTeam first = teams.get(0);
			QueueMatchmaker.MatchmakingTeam second = teams.get(1);
			// getPlayers skips participants with no online Player, so these lists may be shorter
			// than the profile counts.
			List<List<Player>> players = new ArrayList<>();
			players.add(getPlayers(first));
			players.add(getPlayers(second));
			List<ProfileQueueData> matched = new ArrayList<>(first.getProfiles());
			matched.addAll(second.getProfiles());
			
			try {
				players.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage(Translations.t("match-founded")));
				MatchFacade.startMatch(
						ProfileType.UNRANKED,
						availableArena,
						mode,
						queueOptions.getPlayerMode(),
						players,
						matched
				);
				// Removal happens only once startMatch has returned without throwing.
				first.getProfiles().forEach(data -> manager.removeProfileFromQueue(data.getProfile(), false));
				second.getProfiles().forEach(data -> manager.removeProfileFromQueue(data.getProfile(), false));
				return;
			} catch (IllegalArgumentException | IllegalStateException e) {
				players.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage("§c" + e.getMessage()));
			} catch (Exception e) {
				players.stream().flatMap(Collection::stream).forEach(p -> p.sendMessage("§c" + e.getMessage()));
				e.printStackTrace();
			}

			// Reached only when the start threw, so the matched profiles stay in the queue.
			QueueMatchmaker.keepQueuedAfterFailedStart(manager, matched);
		}
	}
	
	protected void removeInvalidProfiles() {
		List<ProfileQueueData> profilesCopy;
		synchronized (queuedProfiles) {
			profilesCopy = new ArrayList<>(queuedProfiles);
		}

		// Iterates the snapshot so the loop does not depend on removals it triggers.
		for (ProfileQueueData queueData : profilesCopy) {
			// Assumes every profile in this queue is an UnrankedMatchProfile; any other type fails
			// the cast.
			UnrankedMatchProfile profile = (UnrankedMatchProfile) queueData.getProfile();
			// A profile is dropped if any participant is offline or pending, or if it is no longer
			// marked as queued.
			if (profile.containsOfflineParticipants() || profile.containsPendingParticipants() || !profile.isMarkedAsQueued())
				manager.removeProfileFromQueue(profile, false);
		}
	}
	
	public List<Player> getPlayers(QueueMatchmaker.MatchmakingTeam team) {
		List<Player> players = new java.util.ArrayList<>();
		
		for (ProfileQueueData profileData : team.getProfiles())
			for (Participant participant : profileData.getParticipants()) {
				Player player = Bukkit.getPlayer(participant.getUniqueId());
				if (player != null)
					players.add(player);
			}
		
		return players;
	}
	
	private Mode getArenaMode() {
		return Duels.getModesManager().getModeOrNull(queueOptions.getModeId());
	}

	@Override
	public boolean addProfileToQueue(ProfileQueueData data) throws IllegalArgumentException {
		checkIfValid(data);
		Validate.isTrue(data.getProfile().isMarkedAsQueued(), "Profile should already be marked as queued");
		// If the options aren't the same, end.
		Validate.isTrue(queueOptions.equals(data.getProfile().getQueuedOptions()), "Queued Options of this matchmaking doesnt match this profile");
		
		synchronized (getQueuedProfiles()) {
			// A duplicate by equals returns false and leaves the player count unchanged.
			if (getQueuedProfiles().contains(data))
				return false;
			
			getQueuedProfiles().add(data);
			// Counts players, not profiles: a party of 3 adds 3.
			amountQueuedPlayers += data.count();
			return true;
		}
	}
	
	@Override
	public boolean removeProfileFromQueue(ProfileQueueData data) {
		synchronized (getQueuedProfiles()) {
			if (getQueuedProfiles().remove(data)) {
				// Subtracts only when the profile was actually present, so the count matches the
				// list.
				amountQueuedPlayers -= data.count();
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
		int playersPerTeam = ArenaOperations.getPlayersPerTeam(getQueueOptions().getPlayerMode());
		// Example: with playersPerTeam 2, a party of 3 throws.
		Validate.isTrue(profile.count() <= playersPerTeam, String.format("Expected %d players, founded %d.", playersPerTeam, profile.count()));
	}
}
