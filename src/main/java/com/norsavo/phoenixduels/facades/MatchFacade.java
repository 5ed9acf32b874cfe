/*
 * Static entry point for starting duels and queueing players, built on the modes, maps and matches
 * managers that initialize stores. Challenge starts go through startMatch(profile, arena). That
 * method wraps tryStartMatch, which runs the checks, charges money wagers, creates the match,
 * marks the arena busy and starts it. Any failure is routed to abortStart, which returns settled
 * bets and requeues the challenge at most once in a row. Queue starts take ready-made player lists
 * and may hand off to the match-found notice, which calls back into the same method to start for
 * real. The remaining methods enter or leave matchmaking, find or count free arenas, and apply the
 * Premium ping-range limits when queued profiles are paired.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.facades.validators.AlreadyInMatchValidation;
import com.norsavo.phoenixduels.facades.validators.AlreadyInQueueValidation;
import com.norsavo.phoenixduels.facades.validators.CooldownValidation;
import com.norsavo.phoenixduels.facades.validators.DisabledWorldsValidation;
import com.norsavo.phoenixduels.facades.validators.ItemsBettingValidation;
import com.norsavo.phoenixduels.facades.validators.MoneyBettingValidation;
import com.norsavo.phoenixduels.facades.validators.PlayersStateValidation;
import com.norsavo.phoenixduels.facades.validators.RankedRequirementValidation;
import com.norsavo.phoenixduels.facades.validators.SelectedModeValidation;
import com.norsavo.phoenixduels.facades.validators.ValidationContext;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.MatchSettings;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchFoundNotice;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.matchs.profiles.RankedMatchProfile;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.exceptions.NotImplementedException;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * All state lives in static fields, so every caller shares the one set of managers given to
 * initialize.
 */
public class MatchFacade {
    /**
     * Each field is null until initialize runs. The entry points guard on the modes and matches
     * managers being set before they do any work.
     */
    private static ModesManager DUELS_MANAGER;
    private static MapsManager MAPS_MANAGER;
    private static MatchsManager MATCHS_MANAGER;

    public static void initialize(
            final @NonNull ModesManager modesManager,
            final @NonNull MapsManager arenasManager,
            final @NonNull MatchsManager matchsManager
    ) {
        DUELS_MANAGER = modesManager;
        MAPS_MANAGER = arenasManager;
        MATCHS_MANAGER = matchsManager;
    }

    private static SettingsConfiguration getConfiguration() {
        return Duels.getConfiguration();
    }

    //Challenge
    public static boolean startMatch(
            final ChallengeMatchProfile profile,
            final PhysicalArena arena
    ) throws IllegalArgumentException, IllegalStateException {
        // Every outcome of tryStartMatch is settled here. A thrown exception and a false result
        // both go through abortStart. A success resets the failure counter, so the one-requeue
        // allowance starts fresh for the next attempt.
        final boolean started;
        try {
            started = tryStartMatch(profile, arena);
        } catch (final RuntimeException ex) {
            abortStart(profile);
            // Rethrown after cleanup so the caller still learns why the start failed.
            throw ex;
        }
        if (started) {
            profile.clearFailedStarts();
        } else {
            abortStart(profile);
        }
        return started;
    }

    /**
     * Returns false only when createMatch yields null; any failed check ends the start by
     * throwing. All checks come before chargeWagers, so a rejected start never needs a refund.
     */
    private static boolean tryStartMatch(
            final ChallengeMatchProfile profile,
            final PhysicalArena arena
    ) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        // Translations.t returns an array; only its first line is used as the exception message.
        if (PhoenixDuels.getInstance().isSafeMode())
            throw new IllegalArgumentException(Translations.t("safe-mode.match-locked")[0]);
        // The items-betting check runs (skip flag false), but the queue check is skipped, because
        // a requeued challenge is taken out of the queue a few steps later.
        validateIfReady(profile, false, true);
        final Mode selectedMode = profile.getSelectedMode();
        Validate.isTrue(arena.getAllowedModeIds().contains(profile.getSelectedModeId()), "This mode is not allowed on this arena.");
        Validate.isTrue(arena.isEnabled(), "Arena not enabled.");
        // Runs before any wager is charged, so whatever it rejects costs nobody money.
        arena.validate();

        // Charged after every check and before match creation. The returned list is exactly what
        // gets refunded if creation throws or yields null.
        final List<Player> charged = chargeWagers(profile);
        // A challenge that abortStart requeued after an earlier failed start is removed from the
        // queue before its match is built.
        if (profile.isMarkedAsQueued()) {
            MATCHS_MANAGER.removeProfileFromQueue(profile, true);
        }
        final ArenaMatch match;
        try {
            // The item bets map is only built when items betting is enabled; otherwise an empty
            // ListMap is passed.
            match = MATCHS_MANAGER.createMatch(
                    arena,
                    selectedMode,
                    new MatchSettings(
                            profile.getPlayerMode(),
                            profile.getType(),
                            profile.isExternalSpectatorEnabled(),
                            profile.getRoundsToWin(),
                            profile.getMoneyWager(),
                            profile.isItemsBettingEnabled() ? ArenaOperations.getBettingsAsMap(profile) : new ListMap<>()
                    ),
                    ArenaOperations.preparePlayersList(profile)
            );
        } catch (final RuntimeException ex) {
            // Creation threw, so the money goes back before rethrowing, and startMatch then runs
            // abortStart.
            refundWagers(profile, charged, profile.getMoneyWager());
            throw ex;
        }


        // A null match means no match exists: the money is refunded and false makes startMatch run
        // abortStart.
        if (match == null) {
            refundWagers(profile, charged, profile.getMoneyWager());
            return false;
        }
        // The arena is marked busy only once a match exists, so a failed start leaves its pool
        // state unchanged.
        MAPS_MANAGER.getMapPool(arena.getParent()).markBusy(arena);
        match.setHostUniqueId(profile.getLeaderUniqueId());
        profile.getOnlineMembers().forEach(HumanEntity::closeInventory);
        profile.sendMessage(Translations.t("preparing-arena"));

        profile.setDisbanded(true);
        match.start();
        // Runs after match.start(), so the declared spectators join a match that is already
        // running.
        joinDeclaredPartySpectators(profile, match);
        return true;
    }

    /**
     * Cleans up after a challenge failed to start: settled bets are returned and the challenge is put
     * back in the queue once. A second failure in a row drops it instead.
     */
    public static void abortStart(final ChallengeMatchProfile profile) {
        // Bets are returned even when the profile is already queued, the case that exits just
        // below.
        returnSettledBets(profile);
        // Already queued: nothing more to do, and the failure counter is left as it is.
        if (profile.isMarkedAsQueued()) {
            return;
        }
        // With a count of 1 the challenge is requeued. A count of 2, meaning a second failure in a
        // row, drops it and resets the counter so a later attempt starts from zero.
        if (profile.recordFailedStart() > 1) {
            profile.clearFailedStarts();
            profile.sendMessage(Translations.t("match.errors.start-failed-unqueued"));
            return;
        }
        try {
            // If the queue refuses the profile or throws, control falls through to the same
            // unqueued cleanup that a second failure gets.
            if (MATCHS_MANAGER.addProfileToQueue(profile)) {
                profile.sendMessage(Translations.t("match.errors.start-failed-requeued"));
                return;
            }
        } catch (final RuntimeException ex) {
            // A queue failure is logged as a warning and not rethrown, so the player still gets
            // the unqueued message.
            Duels.getLogger().warn("Could not put challenge " + profile.getUniqueId() + " back in the queue after a failed start: " + ex.getMessage());
        }
        profile.clearFailedStarts();
        profile.sendMessage(Translations.t("match.errors.start-failed-unqueued"));
    }

    /** Releases the arena reserved by a finished betting session and hands the bets back. */
    private static void returnSettledBets(final ChallengeMatchProfile profile) {
        final BettingSession session = profile.getBettingSession();
        // Only a session that is over is handled; a running session, or none at all, is left
        // untouched.
        if (session != null && session.isOver()) {
            // Detached first, so the profile no longer points at the session whose bets are being
            // returned.
            profile.unsafe().setBettingSession(null);
            final PhysicalArena reserved = session.getReservedArena();
            if (reserved != null) {
                final MapArenasPool pool = MAPS_MANAGER.getMapPool(reserved.getParent());
                // The pool is changed only while the arena is still in the reserved state; any
                // other state is left alone.
                if (pool.isReserved(reserved)) {
                    pool.markAvailable(reserved);
                }
                session.setReservedArena(null);
            }
            session.returnBets();
            return;
        }
    }

    /**
     * Takes the money wager from every accepted participant. Everyone is checked before anyone is
     * charged; if a charge fails, those already charged are refunded.
     */
    private static List<Player> chargeWagers(final ChallengeMatchProfile profile) {
        final double wager = profile.getMoneyWager();
        final List<Player> charged = new ArrayList<>();
        // A zero or negative wager charges nobody and needs no Vault. The empty list also means
        // there is nothing to refund.
        if (wager <= 0.0) {
            return charged;
        }
        Validate.isTrue(Duels.isHookEnabled(VaultHookProvider.class), "Vault not enabled");
        final VaultHook vault = Duels.getHook(VaultHook.class);
        final List<Player> payers = new ArrayList<>();
        // Only accepted participants pay. The first pass checks every balance, so a shortfall
        // stops the start before any money moves.
        for (final Participant participant : profile.getParticipants().values()) {
            if (participant.isAccepted()) {
                final Player bukkit = Bukkit.getPlayer(participant.getUniqueId());
                // The failure message names the participant who lacks funds, along with the
                // formatted wager.
                Validate.isTrue(vault.hasMoney(bukkit, wager), Translations.t("no-money-for-bet", "%player%", participant.getName(), "%money%", MoneyFormatterUtil.formatMoney(wager))[0]);
                payers.add(bukkit);
            }
        }
        try {
            for (final Player payer : payers) {
                // The detail is passed as a supplier. Each payer joins charged only after their
                // own removal returns, so a payer whose removal throws is not refunded.
                Duels.labelMoney("duel-bet", () -> wagerDetail(profile, payers, payer), () -> vault.remMoney(payer, wager));
                charged.add(payer);
            }
            return charged;
        } catch (final RuntimeException ex) {
            // Only payers who were actually charged get money back before the exception
            // propagates.
            refundWagers(profile, charged, wager);
            throw ex;
        }
    }

    /** Detail for a money transaction: the opponent's name in a 1v1, otherwise the mode name. */
    private static String wagerDetail(final ChallengeMatchProfile profile, final List<Player> payers, final Player payer) {
        // Exactly two payers counts as a 1v1. With payers [A, B], A's detail names B and B's names
        // A. If a refund passes charged = [A] because B's charge failed, the size is 1 and the
        // mode name is used instead.
        if (payers.size() == 2) {
            final Player opponent = payers.get(0).equals(payer) ? payers.get(1) : payers.get(0);
            return Duels.opponentsDetail(Collections.singletonList(opponent.getName()));
        }
        final Mode mode = profile.getSelectedMode();
        // May return null when the profile has no selected mode.
        return mode == null ? null : Translations.t("currencies-detail.mode", "%mode%", ChatColor.stripColor(mode.getDisplayName()))[0];
    }

    /**
     * Gives each charged player the wager back under the refund label, with the same detail rule
     * as the charge.
     */
    private static void refundWagers(final ChallengeMatchProfile profile, final List<Player> charged, final double wager) {
        // Returning before the hook lookup matters when the wager was zero and Vault was never
        // checked.
        if (charged.isEmpty()) {
            return;
        }
        final VaultHook vault = Duels.getHook(VaultHook.class);
        for (final Player player : charged) {
            Duels.labelMoney("duel-refund", () -> wagerDetail(profile, charged, player), () -> vault.addMoney(player, wager));
        }
    }

    /**
     * Party FFA: adds the party's declared spectators to the match as spectators right after it
     * starts. Spectators who are offline at that moment are skipped.
     */
    private static void joinDeclaredPartySpectators(final ChallengeMatchProfile profile, final ArenaMatch match) {
        // Only free-for-all challenges whose first team is a party group carry declared
        // spectators.
        if (!profile.isFreeForAllEnabled()) {
            return;
        }
        final ChallengeMatchProfile.ChallengeProfileTeam team = profile.getTeam(GameTeam.FIRST);
        if (!team.isPartyGroup()) {
            return;
        }
        final PartyImpl party = team.getGroup().asParty().getParty();
        for (final UUID uuid : party.getFfaSpectators()) {
            final Player spectator = Bukkit.getPlayer(uuid);
            if (spectator == null) {
                continue;
            }
            // The location is chosen per spectator: the arena's spectator location if it has one,
            // otherwise where that spectator is standing.
            Location spectatorLocation = match.getArena().getSpectatorLocation();
            if (spectatorLocation == null) {
                spectatorLocation = spectator.getLocation();
            }
            // An IllegalStateException for one spectator is logged, and the loop continues with
            // the others.
            try {
                MATCHS_MANAGER.joinSpectator(match, spectator, spectatorLocation, true);
            } catch (final IllegalStateException ex) {
                Duels.getLogger().warn("Could not join declared FFA spectator " + spectator.getName() + " to match: " + ex.getMessage());
            }
        }
    }

    //Unranked, Ranked
    public static ArenaMatch startMatch(
            final ProfileType profileType,
            final PhysicalArena arena,
            final Mode mode,
            final PlayerMode playerMode,
            final List<List<Player>> players
    ) throws IllegalArgumentException, IllegalStateException {
        // Overload for starts with no queued profiles behind them.
        return startMatch(profileType, arena, mode, playerMode, players, Collections.emptyList());
    }

    public static ArenaMatch startMatch(
            final ProfileType profileType,
            final PhysicalArena arena,
            final Mode mode,
            final PlayerMode playerMode,
            final List<List<Player>> players,
            final Collection<ProfileQueueData> queued
    ) throws IllegalArgumentException, IllegalStateException {
        // The queued collection is copied into a new ArrayList and the announcement is enabled.
        // The notice callback and forgetFailedStarts later work on this copy, not on the caller's
        // collection.
        return startMatch(profileType, arena, mode, playerMode, players, new ArrayList<>(queued), true);
    }

    /**
     * Immediate match-start path. When {@code announce} is set and the match-found notice is enabled,
     * hands off to the notice instead and returns null; the match is started later through its callback.
     * On the instant path the queued profiles' failed-start memory is cleared.
     */
    private static ArenaMatch startMatch(
            final ProfileType profileType,
            final PhysicalArena arena,
            final Mode mode,
            final PlayerMode playerMode,
            final List<List<Player>> players,
            final List<ProfileQueueData> queued,
            final boolean announce
    ) throws IllegalArgumentException, IllegalStateException {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        if (PhoenixDuels.getInstance().isSafeMode())
            throw new IllegalArgumentException(Translations.t("safe-mode.match-locked")[0]);
        Validate.isTrue(arena.getAllowedModeIds().contains(mode.getIdentifier()), "This mode is not allowed on this arena.");
        Validate.isTrue(arena.isEnabled(), "Arena not enabled.");
        Validate.isTrue(mode.isEnabled(), "Arena Mode not enabled.");
        // Challenges must go through the profile-based startMatch, which handles wagers and
        // requeueing.
        Validate.isTrue(profileType != ProfileType.CHALLENGE, "Profile type can only be UNRANKED or RANKED");
        arena.validate();

        // The scan holds the lookup table's monitor, so code that also synchronizes on it cannot
        // change the table mid-check. One player already present fails the whole start.
        synchronized(ArenaMatch.PLAYER_LOOKUP_TABLE) {
            for(List<Player> team : players) {
                for(Player player : team) {
                    Validate.isTrue(!ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(player.getUniqueId()), Translations.t("match.errors.already-in-match")[0]);
                }
            }
        }

        // When the notice is on, the checks above run now and again when the callback fires with
        // announce false. That second pass then starts immediately, using the fresh player lists
        // the notice supplies.
        if (announce && QueueMatchFoundNotice.isEnabled()) {
            QueueMatchFoundNotice.announce(arena, players, queued, fresh -> startMatch(profileType, arena, mode, playerMode, fresh, queued, false));
            // Null here means the start was handed off, not that it failed.
            return null;
        }

        // Inventories are closed and the preparing message is sent before the match is created.
        for(List<Player> team : players) {
            for(Player player : team) {
                player.closeInventory();
                Translations.send(player, Translations.t("preparing-arena"));
            }
        }

        // Unlike the challenge path, no money is involved: a 0.0 wager and an empty bet map are
        // passed, and rounds come from the mode.
        ArenaMatch match = MATCHS_MANAGER.createMatch(
                arena,
                mode,
                MatchSettings.from(playerMode, profileType, true, mode.getRoundsToWin(), 0.0, new ListMap<>()),
                players
        );
        match.start();
        // Failed-start memory is cleared only after match.start() returns, so a throwing start
        // keeps it.
        QueueMatchmaker.forgetFailedStarts(queued);
        return match;
    }

    //Unranked, Ranked
    public static MatchProfile generateMatchmakingProfile(
            Player player, 
            ProfileType profileType, 
            PlayerMode playerMode,
            Mode mode
    ) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        Validate.isTrue(profileType != ProfileType.CHALLENGE, "Method doesnt support Challenge profiles");
        // A player in a party is always queued as the whole party, through the party overload.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        if(party == null) {
            switch(profileType) {
                case UNRANKED: return new UnrankedMatchProfile(MATCHS_MANAGER, player, playerMode, mode.getIdentifier());
                case RANKED: return new RankedMatchProfile(MATCHS_MANAGER, player, playerMode, mode.getIdentifier());
                // CHALLENGE was rejected above, so any other type that is neither UNRANKED nor
                // RANKED ends here.
                default: throw new NotImplementedException();
            }
        } else {
            return generateMatchmakingProfile(party, profileType, playerMode, mode);
        }
    }

    /**
     * Party-wide counterpart with the same type-to-profile mapping as the player overload.
     */
    public static MatchProfile generateMatchmakingProfile(
            PartyImpl party, 
            ProfileType profileType, 
            PlayerMode playerMode,
            Mode mode
    ) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        Validate.isTrue(profileType != ProfileType.CHALLENGE, "Method doesnt support Challenge profiles");
        switch(profileType) {
            case UNRANKED: return new UnrankedMatchProfile(MATCHS_MANAGER, party, playerMode, mode.getIdentifier());
            case RANKED: return new RankedMatchProfile(MATCHS_MANAGER, party, playerMode, mode.getIdentifier());
            default: throw new NotImplementedException();
        }
    }

    /**
     * Enters the unranked queue in any-mode for the player, or their party. Queueing is refused up
     * front when no mode is available to every member.
     */
    public static boolean startAnyModeMatchmaking(final Player player, final PlayerMode playerMode) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        // The identifier "@any" is used in place of a real mode, and validateIfReady checks
        // isAnyMode to skip the mode-specific checks.
        UnrankedMatchProfile profile = party == null
                ? new UnrankedMatchProfile(MATCHS_MANAGER, player, playerMode, "@any")
                : new UnrankedMatchProfile(MATCHS_MANAGER, party, playerMode, "@any");
        // Candidates are computed from the members online at this moment.
        profile.setAnyModeCandidates(findAnyModeCandidates(profile.getOnlineMembers(), playerMode));
        if (profile.getAnyModeCandidates().isEmpty()) {
            // The refusal message goes only to the requesting player, not to the rest of the
            // party.
            Translations.send(player, Translations.t("queue.any-mode.no-modes"));
            return false;
        }
        return startMatchmaking(profile);
    }

    /**
     * Identifiers of the modes available to every member for this player mode, limited to those with
     * an arena on this server unless queueing is network-wide.
     */
    private static List<String> findAnyModeCandidates(final List<Player> members, final PlayerMode playerMode) {
        final List<String> candidates = new ArrayList<>();
        for (final Mode mode : DUELS_MANAGER.getModes()) {
            boolean allowed = true;
            for (final Player member : members) {
                // A mode is rejected as soon as one member cannot use it. For example, if one of
                // three members lacks its permission, the mode is skipped.
                if (!isModeAvailableTo(mode, playerMode, member)) {
                    allowed = false;
                    break;
                }
            }
            // countArenasForMode counts maps even when every instance is busy, so a mode is not
            // excluded just because its arenas are full right now.
            if (allowed && (countArenasForMode(mode) > 0 || QueueRouting.isNetworkWide())) {
                candidates.add(mode.getIdentifier());
            }
        }
        return candidates;
    }

    public static boolean startMatchmaking(MatchProfile profile) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        try {
            // A profile already queued under the same leader is removed first, so the new request
            // replaces the old one. Because removal comes first, a profile that then fails
            // validation ends up out of the queue altogether.
            MatchProfile queuedProfile = MATCHS_MANAGER.getInQueue().get(profile.getLeaderUniqueId());
            if(queuedProfile != null)
                MATCHS_MANAGER.removeProfileFromQueue(queuedProfile, false);
            // The queue check is skipped because the earlier entry was just removed; the
            // items-betting check is skipped as well.
            validateIfReady(profile, true, false);
            // When routing takes the profile, true is returned without adding it to the local
            // queue.
            if (QueueRouting.route(profile)) {
                return true;
            }
            return MATCHS_MANAGER.addProfileToQueue(profile);
        } catch (Exception ex) {
            profile.sendMessage(ex.getMessage());
            if(!(ex instanceof IllegalArgumentException))
                Duels.getLogger().error("Error while starting matchmaking", ex);
            return false;
        }
    }

    /**
     * Passes false as the second flag, as startMatchmaking does, and returns the manager's result.
     */
    public static boolean stopMatchmaking(MatchProfile profile) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        return MATCHS_MANAGER.removeProfileFromQueue(profile, false);
    }

    /**
     * Finds an available arena.
     * @param mapOptional Optional map to filter arenas from
     * @param mode mode the arena has to allow
     * @return available arena
     */
    public static PhysicalArena findAvailableArena(Optional<Map> mapOptional, @NonNull Mode mode, PlayerMode playerType) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        Map map;
        // A map given by the caller is used as is, without the enabled or allowed-mode filter
        // applied below.
        if(mapOptional.isPresent()) {
            map = mapOptional.get();
        } else {
            // A map qualifies if it is enabled, allows the mode, and has a free instance or is
            // eligible for auto generation. One qualifying map is picked at random.
            final List<Map> availableMaps = MAPS_MANAGER.getMaps().stream().filter(arena -> arena.isEnabled() && arena.getAllowedModeIds().contains(mode.getIdentifier()) && (MAPS_MANAGER.getMapPool(arena).countAvailableInstances() > 0 || Duels.getAutoArenaGenerator().isEligible(arena))).collect(Collectors.toList());
            if(availableMaps.isEmpty())
                return null;
            map = MathUtil.random(availableMaps);
        }
        // Copied into a list so MathUtil.random can pick from it.
        final List<PhysicalArena> availableInstances = new ArrayList<>(MAPS_MANAGER.getMapPool(map).getAvailableInstances());
        // A chosen map with no free instance gets asynchronous generation requested, and null
        // tells the caller to retry later. This also happens when a random map was picked only
        // because it was eligible.
        if(availableInstances.isEmpty()) {
            Duels.getAutoArenaGenerator().generateAsyncIfNeeded(map);
            return null;
        }
        return MathUtil.random(availableInstances);
    }

    /**
     * Sums free instances over enabled maps that allow the mode. For example, two such maps with 3
     * and 0 free give 3.
     */
    public static int countAvailableArenas(Mode mode) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        return MAPS_MANAGER.getMaps().stream().
                filter(map -> map.isEnabled() && map.getAllowedModeIds().contains(mode.getIdentifier()))
                .mapToInt(map -> MAPS_MANAGER.getMapPool(map).countAvailableInstances()).sum();
    }

    /**
     * Counts the enabled maps on this server that allow the given mode, whether or not a physical
     * instance is free right now. Unlike {@link #countAvailableArenas}, which only counts idle
     * instances, this counts maps even when every instance is busy.
     */
    public static int countArenasForMode(Mode mode) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        return (int) MAPS_MANAGER.getMaps().stream()
                .filter(map -> map.isEnabled() && map.getAllowedModeIds().contains(mode.getIdentifier()))
                .count();
    }

    /**
     * Whether {@code mode} is joinable by {@code viewer} for the {@code playerMode} type: the mode allows
     * that player mode, allows the FFA queue when that is the player mode, and the viewer holds the
     * mode's permission when one is required.
     */
    public static boolean isModeAvailableTo(Mode mode, PlayerMode playerMode, Player viewer) {
        return mode.getAllowedPlayerType().contains(playerMode)
                && (playerMode != PlayerMode.FFA_QUEUE || mode.isFfaQueueAllowed())
                && (!mode.isPermissionRequired() || viewer.hasPermission(mode.getPermission()));
    }

    /**
     * Finds a free instance of an enabled map allowing {@code mode} that has FFA locations. Maps whose
     * template has FFA positions but no such free instance get a new instance generated. Returns null
     * when none qualify.
     */
    public static PhysicalArena findAvailableFfaArena(@NonNull Mode mode) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        final List<PhysicalArena> candidates = new ArrayList<>();
        for (final Map map : MAPS_MANAGER.getMaps()) {
            if (!map.isEnabled() || !map.getAllowedModeIds().contains(mode.getIdentifier())) {
                continue;
            }
            boolean found = false;
            // found only records free instances that have FFA locations, so a free instance
            // without them does not prevent generation.
            for (final PhysicalArena arena : MAPS_MANAGER.getMapPool(map).getAvailableInstances()) {
                if (!arena.getFreeForAllLocations().isEmpty()) {
                    candidates.add(arena);
                    found = true;
                }
            }
            // Generation is requested for every such map during the loop, even when another map
            // has already supplied a candidate.
            if (!found && map.getTemplate() != null && !map.getTemplate().getFreeForAllPositions().isEmpty()) {
                Duels.getAutoArenaGenerator().generateAsyncIfNeeded(map);
            }
        }
        return candidates.isEmpty() ? null : MathUtil.random(candidates);
    }

    /**
     * A null map means all enabled maps are summed. A given map is counted even if it is disabled.
     */
    public static int countAvailableArenas(Map map) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        if (map == null) {
            return MAPS_MANAGER.getMaps().stream()
                    .filter(Map::isEnabled)
                    .mapToInt(value -> MAPS_MANAGER.getMapPool(value).countAvailableInstances()).sum();
        } else {
            return MAPS_MANAGER.getMapPool(map).countAvailableInstances();
        }
    }

    /**
     * Counts connected team players across matches of this mode, player mode and profile type,
     * comparing mode identifiers without case. For example, two matching matches with 2 connected
     * players each give 4.
     */
    public static int countAvailablePlayers(Mode mode, PlayerMode type, ProfileType profileType) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        return MATCHS_MANAGER.getMatchs().values().stream().
                filter(match -> match.getMode().getIdentifier().equalsIgnoreCase(mode.getIdentifier()) &&
                        match.getSettings().getPlayerMode() == type &&
                        match.getSettings().getProfileType() == profileType)
                .map(ArenaMatch::getTeamsConnectedPlayers)
                .mapToInt(Set::size)
                .sum();
    }

    public static int countQueuedPlayers(Mode mode, PlayerMode playerType, ProfileType profileType) {
        Validate.isTrue(MATCHS_MANAGER != null && DUELS_MANAGER != null, "Facade not initialized");
        final QueueOptions queueOptions = new QueueOptions(profileType, playerType, null, mode.getIdentifier());
        // A queue that does not exist yet for these options yields 0 rather than an error.
        final QueueMatchmaker<? extends ProfileQueueData> matchmaker = (QueueMatchmaker<? extends ProfileQueueData>) MATCHS_MANAGER.getQueues().get(queueOptions);
        return matchmaker == null ? 0 : matchmaker.countQueuedPlayers();
    }

    /**
     * Validators run in the order written on one shared context, which also carries the
     * skipItemsBetting flag so validators can read it. Each boolean parameter removes one trailing
     * check.
     */
    public static void validateIfReady(MatchProfile profile, boolean skipItemsBettingValidation, boolean skipQueueValidation) throws IllegalArgumentException {
        final ValidationContext<MatchProfile> context = ValidationContext.<MatchProfile>builder(profile)
                .with("skipItemsBetting", skipItemsBettingValidation)
                .create();

        // Any-mode profiles have no selected mode yet, so the mode and cooldown checks are skipped.
        final boolean anyMode = UnrankedMatchProfile.isAnyMode(profile);
        context
                .validate(AlreadyInMatchValidation.class)
                .validate(DisabledWorldsValidation.class);
        if (!anyMode) {
            context.validate(SelectedModeValidation.class);
        }
        context
                .validate(PlayersStateValidation.class)
                .validate(MoneyBettingValidation.class)
                .validate(RankedRequirementValidation.class);
        if (!anyMode) {
            context.validate(CooldownValidation.class);
        }
        if (!skipItemsBettingValidation) {
            context.validate(ItemsBettingValidation.class);
        }
        if (!skipQueueValidation) {
            context.validate(AlreadyInQueueValidation.class);
        }
    }

    /**
     * Notifies party members about changes
     * @param profile profile to notify members from
     * @return true if there were no errors and the check was successful; false if errors came up
     */
    public static boolean notifyChanges(ChallengeMatchProfile profile) {
        // Only the matches manager is checked here.
        Validate.isTrue(MATCHS_MANAGER  != null, "Facade not initialized");
        try {
            boolean isLeader;
            // Null entries and the leader are skipped, and members who are offline get no message.
            for(Participant participant : profile.getMembers().values()) {
                if(participant != null) {
                    isLeader = profile.isLeader(participant);
                    if(!isLeader) {
                        Player player = Bukkit.getPlayer(participant.getUniqueId());
                        if(player != null) {
                            Translations.send(player, Translations.t("match.info.settings-changed"));
                        }
                    }
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            // The "§c" prefix uses Minecraft formatting codes to colour the message red.
            profile.sendMessage("§c" + e.getMessage());
            return false;
        }
    }

    // Ping-range matchmaking (Premium). The available ranges are a configurable list prefixed
    // with 0, where 0 means "no restriction".

    /** Whether the ping-range setting is available on this edition (Premium only). */
    public static boolean isPingRangeEnabled() {
        return Duels.getEdition() == Edition.PREMIUM;
    }

    /** Configured ping-range limits in ascending order, with {@code 0} (no restriction) first. */
    public static List<Integer> getPingRanges() {
        List<Integer> ranges = new ArrayList<>();
        // Non-Premium editions get an empty list, not [0].
        if (!isPingRangeEnabled()) {
            return ranges;
        }
        List<Integer> configured = getConfiguration().getMatchmakingPingRanges();
        if (configured != null) {
            for (Integer range : configured) {
                // Keeps non-null, positive values the first time each is seen. For example,
                // configured [100, 0, 50, 100] keeps [100, 50], and sorting gives [50, 100].
                if (range != null && range > 0 && !ranges.contains(range)) {
                    ranges.add(range);
                }
            }
        }
        Collections.sort(ranges);
        // 0 is inserted at the front after sorting, giving [0, 50, 100] for the example above.
        ranges.add(0, 0);
        return ranges;
    }

    /** Next ping-range value in the list after {@code current}, wrapping back to {@code 0}. */
    public static int nextPingRange(int current) {
        // With ranges [0, 50, 100]: current 0 gives 50, 50 gives 100, 70 gives 100, and 100 wraps
        // to 0. With an empty list on non-Premium editions, the result is always 0.
        List<Integer> ranges = getPingRanges();
        for (int range : ranges) {
            if (range > current) {
                return range;
            }
        }
        return 0;
    }

    /** Display label for a ping-range value; {@code 0} or less means unrestricted. */
    public static String formatPingRange(int range) {
        return range <= 0
                ? Translations.t("ping-range.unrestricted")[0]
                : Translations.t("ping-range.limit", "%ping%", range)[0];
    }

    /**
     * Whether the {@code candidate} is acceptable to the {@code opponents} given each side's own
     * ping-range setting: two players match only when each is within the other's configured limit
     * (mutual tolerance). A side set to {@code 0} is compatible with anyone; when either player is
     * offline the pair is treated as compatible.
     */
    public static boolean isWithinPingRanges(ProfileQueueData candidate, Collection<ProfileQueueData> opponents) {
        // Outside Premium every candidate is compatible, whatever players have set.
        if (!isPingRangeEnabled()) {
            return true;
        }
        // Every participant of the candidate is checked against every participant of every
        // opponent, and one failing pair rejects the candidate. A 2v2 against a single opponent
        // profile means 4 pair checks.
        for (ProfileQueueData opponent : opponents) {
            for (Participant first : candidate.getParticipants()) {
                for (Participant second : opponent.getParticipants()) {
                    if (!isWithinPingRanges(first.getUniqueId(), second.getUniqueId())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Mutual-tolerance check for a single pair of players; compatible when either player is offline. */
    private static boolean isWithinPingRanges(UUID first, UUID second) {
        int firstRange = pingRangeOf(first);
        int secondRange = pingRangeOf(second);
        // When both sides are unrestricted, the online players are not even looked up.
        if (firstRange <= 0 && secondRange <= 0) {
            return true;
        }
        Player firstPlayer = Bukkit.getPlayer(first);
        Player secondPlayer = Bukkit.getPlayer(second);
        if (firstPlayer == null || secondPlayer == null) {
            return true;
        }
        // Each side's ping is held to the other side's limit. For example, with first range 80,
        // second range 0 and pings 120 and 60, the first ping is unchecked and 60 ≤ 80 passes; a
        // second ping of 90 would fail.
        return (secondRange <= 0 || firstPlayer.getPing() <= secondRange)
                && (firstRange <= 0 || secondPlayer.getPing() <= firstRange);
    }

    /** The player's configured ping range, or {@code 0} (unrestricted) when their data isn't cached. */
    private static int pingRangeOf(UUID uniqueId) {
        // Player data that is not cached reads as unrestricted, so it never blocks a pairing.
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(uniqueId, false);
        return data == null ? 0 : data.getPingRange();
    }
}
