/*
 * Keeps the running arena matches and the matchmaking queues, and drives both from a scheduled
 * task that runs once per server tick. The constructor adds two executors; load() loads them,
 * registers this object as a listener and starts tick(), which ticks the executors and sends
 * queued online players an action-bar reminder. Queue entry and exit go through addProfileToQueue
 * and removeProfileFromQueue, which keep one matchmaker per QueueOptions and index queued players
 * in inQueue and queuedSince. Player quits and the leave command both route back into removal.
 * Challenge methods wire invitation callbacks, and whichever callback acts first disbands the
 * challenge.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.events.MatchCreateEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStartEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStopEvent;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.facades.InvitationFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.PlayerDatabaseService;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.ExecutorLifecycle;
import com.norsavo.phoenixduels.managers.matchs.MatchmakingExecutor;
import com.norsavo.phoenixduels.managers.matchs.MatchsExecutor;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.MatchSettings;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.types.AnyModeUnrankedQueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.types.ChallengeMatchsQueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.types.FfaQueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.types.RankedMatchsQueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.types.UnrankedMatchsQueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile.ChallengeProfileTeam;
import com.norsavo.phoenixduels.managers.matchs.profiles.MatchProfileTeam;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import static com.norsavo.phoenixduels.internal.Translations.t;
import static com.norsavo.phoenixduels.sdk.api.utilities.Validate.isTrue;
import static com.norsavo.phoenixduels.sdk.api.utilities.Validate.notNull;

public class MatchsManager implements Listener {

    @Getter
    private final PhoenixDuels plugin;

    @Getter
    private final Map<PhysicalArena, ArenaMatch> matchs = new HashMap<>();

    /**
     * Matchmakers are created lazily in addProfileToQueue, one per distinct QueueOptions, and no
     * method here removes them.
     */
    @Getter
    private final Map<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> queues = new HashMap<>();

    /**
     * Maps the UUID of each queued participant to the whole profile, so all members of a party
     * point to the same profile and removal clears every one of them.
     */
    @Getter
    private final Map<UUID, MatchProfile> inQueue = new HashMap<>();

    /**
     * Millisecond join time from System.currentTimeMillis; all participants of one profile get the
     * same value.
     */
    @Getter
    private final Map<UUID, Long> queuedSince = new HashMap<>();

    /**
     * List order is MatchsExecutor then MatchmakingExecutor, and load, tick and unload all visit
     * them in that order.
     */
    @Getter
    private List<ExecutorLifecycle> executors = new ArrayList<>();

    /**
     * Second index of matchs, grouped by mode identifier; createMatch and deleteMatch keep it in
     * step with matchs.
     */
    @Getter
    private final ListMap<String, ArenaMatch> matchsPerModeLookupTable = new ListMap<>();

    /**
     * Counts tick() calls since construction and gates the once-every-20-calls reminder.
     */
    @Getter
    private int currentTick = 0;

    public MatchsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
        executors.add(new MatchsExecutor(this));
        executors.add(new MatchmakingExecutor(this));
    }

    /**
     * Executors are loaded before the listener is registered and before tick() starts, which runs
     * after a 1-tick delay and then every tick.
     */
    public void load() {
        executors.forEach(ExecutorLifecycle::load);
        plugin.getEventBus().registerListener(this);
        plugin.getScheduler().scheduleSync(this::tick, 1L, 1L);
    }

    private void tick() {
        executors.forEach(ExecutorLifecycle::tick);

        // With currentTick starting at 0, reminders go out on calls 0, 20, 40 and so on, about
        // once a second at 20 ticks per second.
        if (currentTick % 20 == 0) {
            List<Player> playersToRemind = new ArrayList<>();

            // Bukkit.getPlayer returns null for offline UUIDs, so those entries stay queued but
            // get no reminder.
            for (UUID uuid : inQueue.keySet()) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    playersToRemind.add(player);
                }
            }

            // t returns an array of lines and only the first is used; the packet is sent even when
            // the list is empty.
            Utilities.getNMSFactory().sendActionBarPacket(playersToRemind, t("queue.reminder")[0]);
        }

        currentTick++;
    }

    public void unload() {
        executors.forEach(ExecutorLifecycle::unload);
    }

    /**
     * Only the executors are cycled; the listener and the scheduled tick task are left as they
     * are, so they are not registered a second time.
     */
    public void reload() {
        unload();
        executors.forEach(ExecutorLifecycle::load);
    }

    /**
     * Refuses in safe mode with the translated message, then the isTrue checks require the mode to
     * be allowed on the arena and both to be enabled. Returns null when a listener cancels
     * MatchCreateEvent, and in that case nothing is stored.
     */
    public ArenaMatch createMatch(PhysicalArena arena, Mode mode, MatchSettings settings, List<List<Player>> players) throws IllegalArgumentException, IllegalStateException {
        if (PhoenixDuels.getInstance().isSafeMode()) {
            throw new IllegalArgumentException(t("safe-mode.match-locked")[0]);
        }

        isTrue(arena.getAllowedModeIds().contains(mode.getIdentifier()), "This mode is not allowed on this arena.");
        isTrue(arena.isEnabled(), "Arena not enabled.");
        isTrue(mode.isEnabled(), "Arena Mode not enabled.");
        ArenaMatch match = new ArenaMatch(arena, mode, settings, players);
        MatchCreateEvent event = new MatchCreateEvent(match);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        // Stored only after the event passes, so a cancelled match never reaches either index.
        matchs.put(arena, match);
        matchsPerModeLookupTable.add(mode.getIdentifier(), match);
        return match;
    }

    /**
     * Stops the match, drops it from both indexes, then marks its arena available in the map pool
     * of the arena's parent so later matches can use it.
     */
    public void deleteMatch(ArenaMatch match) {
        match.stop(true);
        // Removing from the values view removes the matching entry from the backing map itself.
        matchs.values().remove(match);
        matchsPerModeLookupTable.remove(match.getMode().getIdentifier(), match);
        plugin.getMapsManager().getMapPool(match.getArena().getParent()).markAvailable(match.getArena());
    }

    public boolean addProfileToQueue(MatchProfile profile) {
        if (PhoenixDuels.getInstance().isSafeMode()) {
            throw new IllegalArgumentException(t("safe-mode.match-locked")[0]);
        }

        // Only non-null, accepted participants are checked; any one of them already in inQueue
        // makes the whole call fail.
        for (Participant participant : profile.getParticipants().values()) {
            if (participant != null && participant.isAccepted()) {
                isTrue(!inQueue.containsKey(participant.getUniqueId()), "Player " + participant.getName() + " already in queue");
            }
        }

        isTrue(plugin.getConfiguration().getAllowedTypes().contains(profile.getType()), profile.getType().name() + " Game mode disabled on this server");

        // An any-mode profile has no single mode, so mode stays null, its candidate list must be
        // non-empty, and the no-arenas warning below is skipped.
        boolean anyMode = UnrankedMatchProfile.isAnyMode(profile);
        Mode mode = anyMode ? null : plugin.getModesManager().getModeOrNull(profile.getSelectedModeId());

        if (anyMode) {
            isTrue(!((UnrankedMatchProfile) profile).getAnyModeCandidates().isEmpty(), t("queue.any-mode.no-modes")[0]);
        } else {
            notNull(mode, "Selected Arena Mode can't be null");
        }

        // A profile that is already marked gets false here, after validation but before any state
        // changes.
        if (profile.isMarkedAsQueued()) {
            return false;
        }

        // The mark is set before the matchmaker call and is not cleared on the false returns
        // below.
        profile.markAsQueued();
        QueueOptions options = (QueueOptions) profile.getQueuedOptions();
        // Example: the first ranked profile with some options creates a
        // RankedMatchsQueueMatchmaker stored under those options, and later profiles whose options
        // are equal as map keys reuse it.
        QueueMatchmaker queue = queues.get(options);
        if (queue == null) {
            switch (profile.getType()) {
                case CHALLENGE:
                    queue = new ChallengeMatchsQueueMatchmaker(this, options);

                    break;
                case UNRANKED:
                    if (anyMode) {
                        queue =
                                new AnyModeUnrankedQueueMatchmaker(this, options);

                    } else {
                        // FfaQueueMatchmaker is chosen only for unranked profiles that have a
                        // fixed mode and the FFA_QUEUE player mode.
                        if (options.getPlayerMode() == PlayerMode.FFA_QUEUE) {
                            queue =
                                    new FfaQueueMatchmaker(this, options);
                        } else {
                            queue =
                                    new UnrankedMatchsQueueMatchmaker(this, options);
                        }
                    }

                    break;
                case RANKED:
                    queue = new RankedMatchsQueueMatchmaker(this, options);

                    break;
                // Any other type throws NotImplementedException after the profile has already been
                // marked.
                default:
                    throw new NotImplementedException();
            }
            queues.put(options, queue);
        }

        ProfileQueueData data = (ProfileQueueData) profile.getQueuedData();
        // QueueMatchmaker is used as a raw type, so a ClassCastException from data that doesn't
        // fit the matchmaker's type surfaces at this call and is reported as false.
        try {
            if (queue.addProfileToQueue(profile.getQueuedData())) {
                profile.sendMessage(t("queue.on-join"));
                SoundRegistry.produceSound(SoundRegistry.SoundType.JOIN_QUEUE, 0, profile.getOnlineMembers());
                // The profile stays queued even when its mode has no arenas; the player is only
                // warned.
                if (mode != null && MatchFacade.countArenasForMode(mode) == 0) {
                    profile.sendMessage(t("match.warning.queue-no-arenas"));
                }

                long now = System.currentTimeMillis();

                // Indexes are built from the queue data's participants, which is the same list
                // removeProfileFromQueue later clears.
                for (Participant participant : data.getParticipants()) {
                    inQueue.put(participant.getUniqueId(), profile);
                    queuedSince.put(participant.getUniqueId(), now);
                }

                // The start event fires only after both indexes are updated, so listeners already
                // see these players as queued.
                new ProfileQueueStartEvent(data).callEvent();
                return true;
            } else {
                return false;
            }
        } catch (ClassCastException ex) {
            return false;
        }
    }

    /**
     * The player's UUID leads to the whole profile, so one member leaving removes the entire party
     * from the queue.
     */
    public boolean removePlayerFromQueue(Player player, boolean silent) {
        MatchProfile profile = inQueue.get(player.getUniqueId());
        if (profile == null) {
            return false;
        }

        return removeProfileFromQueue(profile, silent);
    }

    /**
     * Returns false without touching the indexes when the profile isn't marked or no matchmaker
     * exists for its options.
     */
    public boolean removeProfileFromQueue(MatchProfile profile, boolean silence) {
        if (!profile.isMarkedAsQueued()) {
            return false;
        }

        QueueOptions options = (QueueOptions) profile.getQueuedOptions();
        QueueMatchmaker queue = queues.get(options);
        if (queue == null) {
            return false;
        }

        // The profile is unmarked before the matchmaker call, so it stays unmarked even when the
        // call returns false or throws ClassCastException. Its players leave the inQueue and
        // queuedSince entries with it in every case.
        ProfileQueueData data = (ProfileQueueData) profile.getQueuedData();
        profile.unmarkAsQueued();

        // Online players are collected so that their reminder can be cleared from the action bar
        // after a successful removal.
        List<Player> players = new ArrayList<>();
        for (Participant participant : data.getParticipants()) {
            inQueue.remove(participant.getUniqueId());
            queuedSince.remove(participant.getUniqueId());
            Player online = Bukkit.getPlayer(participant.getUniqueId());
            if (online != null) {
                players.add(online);
            }
        }

        try {
            if (queue.removeProfileFromQueue(data)) {
                if (!silence) {
                    profile.sendMessage(t("queue.on-leave"));
                    SoundRegistry.produceSound(SoundRegistry.SoundType.LEAVE_QUEUE, 0, profile.getOnlineMembers());
                }

                // Overwrites the queue reminder on the action bar with a string that has no
                // visible text.
                Utilities.getNMSFactory().sendActionBarPacket(players, "§a");
                new ProfileQueueStopEvent(data).callEvent();
                return true;
            } else {
                return false;
            }
        } catch (ClassCastException cast) {
            return false;
        }
    }

    /**
     * reason is the player who cancels: removal runs silently, and that player gets their own
     * leave message. Returns true whenever the profile was marked, even if the matchmaker refused
     * the removal.
     */
    public boolean cancelQueue(MatchProfile profile, Player reason) {
        if (!profile.isMarkedAsQueued()) {
            return false;
        }

        Participant participant = profile.getParticipant(reason.getUniqueId());

        removeProfileFromQueue(profile, true);
        Translations.send(reason, t("queue.on-leave"));
        // The accepted flag is false only around the cancel broadcast and sound, then set to true
        // again whatever it was before.
        if (participant != null) {
            participant.unsafe().setAccepted(false);
        }

        profile.sendMessage(t("queue.player-cancelled", "%player%", reason.getName()));
        SoundRegistry.produceSound(SoundRegistry.SoundType.LEAVE_QUEUE, 0, profile.getOnlineMembers());
        if (participant != null) {
            participant.unsafe().setAccepted(true);
        }

        return true;
    }

    public boolean isInQueue(Player player) {
        return inQueue.containsKey(player.getUniqueId());
    }

    /**
     * Sets the opponent as a single-player group, then registers four invitation callbacks:
     * accept, decline, a third that only disbands, and expire. Each callback returns early once
     * the challenge is disbanded, so only the first one to act calls a consumer.
     */
    public Participant challengePlayer(ChallengeMatchProfile challenge, Player opponent, Consumer<Participant> onAccept, Consumer<Participant> onDecline, Consumer<Participant> onExpire) throws IllegalArgumentException {
        if (PhoenixDuels.getInstance().isSafeMode()) {
            throw new IllegalArgumentException(t("safe-mode.match-locked")[0]);
        }

        challenge.setOpponent(new SingletonGroup(opponent, false));

        InvitationFacade.Invitation invitation = InvitationFacade.getFactory().invite(challenge, opponent.getUniqueId(), () -> {
            Participant participant = challenge.getParticipant(opponent.getUniqueId());
            if (participant == null || challenge.isDisbanded()) return;

            participant.unsafe().setAccepted(true);
            onAccept.accept(participant);
            challenge.setDisbanded(true);
        }, () -> {
            Participant participant = challenge.getParticipant(opponent.getUniqueId());
            if (participant == null || challenge.isDisbanded()) return;

            onDecline.accept(participant);
            challenge.setDisbanded(true);
        }, () -> {
            Participant participant = challenge.getParticipant(opponent.getUniqueId());
            if (participant == null || challenge.isDisbanded()) return;

            challenge.setDisbanded(true);
        }, () -> {
            // Expiry is also ignored when the opponent has already accepted.
            Participant participant = challenge.getParticipant(opponent.getUniqueId());
            if (participant == null || participant.isAccepted() || challenge.isDisbanded()) return;

            onExpire.accept(participant);
            challenge.setDisbanded(true);
        });

        // If the opponent did not become a participant, the invitation is cancelled and null is
        // returned; otherwise the invitation is stored on the participant.
        Participant participant = challenge.getParticipant(opponent.getUniqueId());
        if (participant == null) {
            invitation.cancel();
        } else {
            participant.setInvitation(invitation);
        }

        return participant;
    }

    /**
     * Requires the first team to be a party group; the inviter party is captured up front so that
     * every callback can clear its pending challenge before calling its consumer.
     */
    public ChallengeProfileTeam challengeParty(ChallengeMatchProfile challenge, PartyImpl opponent, Consumer<MatchProfileTeam> onAccept, Consumer<MatchProfileTeam> onDecline, Consumer<MatchProfileTeam> onExpire) throws IllegalArgumentException {
        if (PhoenixDuels.getInstance().isSafeMode()) {
            throw new IllegalArgumentException(t("safe-mode.match-locked")[0]);
        }

        isTrue(challenge.getTeam(GameTeam.FIRST).isPartyGroup(), "Challenge is not party challenge");
        PartyImpl inviterParty = challenge.getTeam(GameTeam.FIRST).getGroup().asParty().getParty();

        challenge.setOpponent(new PartyGroup(opponent, false));

        InvitationFacade.Invitation invitation = InvitationFacade.getFactory().invite(challenge, opponent, () -> {
            ChallengeProfileTeam team = challenge.getTeamOrNull(GameTeam.SECOND);
            if (team == null || challenge.isDisbanded()) return;

            team.getGroup().setAccepted(true);
            inviterParty.setPendingChallenge(null);
            onAccept.accept(team);
            challenge.setDisbanded(true);
        }, () -> {
            ChallengeProfileTeam team = challenge.getTeamOrNull(GameTeam.SECOND);
            if (team == null || challenge.isDisbanded()) return;

            inviterParty.setPendingChallenge(null);
            onDecline.accept(team);
            challenge.setDisbanded(true);
        }, () -> {
            ChallengeProfileTeam team = challenge.getTeamOrNull(GameTeam.SECOND);
            if (team == null || challenge.isDisbanded()) return;

            inviterParty.setPendingChallenge(null);
            challenge.setDisbanded(true);
        }, () -> {
            // Unlike challengePlayer, expiry here doesn't check for acceptance; the disbanded flag
            // alone stops it after an accept.
            ChallengeProfileTeam team = challenge.getTeamOrNull(GameTeam.SECOND);
            if (team == null || challenge.isDisbanded()) return;

            inviterParty.setPendingChallenge(null);
            onExpire.accept(team);
            challenge.setDisbanded(true);
        });

        // The invitation is cancelled when no second team exists; it is not stored on the team
        // here.
        ChallengeProfileTeam team = challenge.getTeamOrNull(GameTeam.SECOND);
        if (team == null) {
            invitation.cancel();
        }

        return team;
    }

    public void joinSpectator(ArenaMatch match, Player player, Location spawnLocation) throws IllegalStateException {
        joinSpectator(match, player, spawnLocation, false);
    }

    /**
     * The disconnect check comes before the general in-match check so that disconnected players
     * get the specific message. The external-spectator setting can be bypassed by the flag.
     */
    public void joinSpectator(ArenaMatch match, Player player, Location spawnLocation, boolean bypassExternalSpectatorCheck) throws IllegalStateException {
        MatchAbstractPlayer matchPlayer = match.getPlayer(player);
        if (matchPlayer != null && matchPlayer.isDisconnected()) {
            throw new IllegalStateException(t("match.errors.cannot-spectate-after-disconnect")[0]);
        }
        if (matchPlayer != null) {
            throw new IllegalStateException(t("match.errors.already-ingame-match")[0]);
        }
        if (!bypassExternalSpectatorCheck && !match.getSettings().isExternalSpectatorEnabled()) {
            throw new IllegalStateException(t("match.errors.external-spectator-disabled", "%player%", player.getName())[0]);
        }

        // The join runs inside the success callback of cachePlayerState, so errors from it are
        // logged and sent to the player instead of being thrown; callers only see the
        // IllegalStateExceptions above.
        PlayerDatabaseService.cachePlayerState(plugin, () -> {
            try {
                match.joinSpectator(player, spawnLocation);
            } catch (Exception ex) {
                plugin.getLogger().error("Error joining spectator", ex);
                Translations.send(player, t("error-processing", "%message%", ex.getMessage()));
            }
        }, ex -> {
            plugin.getLogger().error("Error caching player state", ex);
            Translations.send(player, t("error-processing", "%message%", ex.getMessage()));
        }, player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        MatchProfile profile = inQueue.get(player.getUniqueId());
        if (profile == null) {
            return;
        }

        // Removal is silent; the remaining members are told who quit after the profile has left
        // the queue.
        removeProfileFromQueue(profile, true);
        profile.sendMessage(t("queue.player-quit", "%player%", player.getName()));
    }

    @EventHandler
    public void onPlayerTypeLeave(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!inQueue.containsKey(player.getUniqueId())) {
            return;
        }

        // split drops trailing empty strings, so a message made only of spaces such as "   " gives
        // an empty array, while an empty message gives one empty element.
        String[] args = event.getMessage().split(" ");
        if (args.length == 0) {
            return;
        }

        // Compares the first word with a slash plus the configured alternative, ignoring case,
        // then follows the cancelQueue steps but plays the sound after the accepted flag is
        // restored.
        if (args[0].equalsIgnoreCase("/" + plugin.getConfiguration().getCommands().getLeaveAlternative())) {
            MatchProfile profile = inQueue.get(player.getUniqueId());
            Participant participant = profile.getParticipant(player.getUniqueId());

            removeProfileFromQueue(profile, true);
            Translations.send(player, t("queue.on-leave"));
            if (participant != null) {
                participant.unsafe().setAccepted(false);
            }

            profile.sendMessage(t("queue.player-cancelled", "%player%", player.getName()));
            if (participant != null) {
                participant.unsafe().setAccepted(true);
            }
            SoundRegistry.produceSound(SoundRegistry.SoundType.LEAVE_QUEUE, 0, profile.getOnlineMembers());
            // Cancelling the event keeps the typed command from running any further.
            event.setCancelled(true);
        }
    }

}
