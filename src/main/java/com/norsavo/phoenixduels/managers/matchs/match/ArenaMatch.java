/*
 * Runs one arena duel from construction to teardown. The constructor checks the arena and mode,
 * builds one MatchTeam per player group, registers the component handlers and rule listeners, and
 * picks a regeneration schematic. start() fires a cancellable pre-start event, publishes players
 * to the server-wide lookup table, teleports them, optionally caches their state, and then enters
 * ROUND_START. From there changeState swaps phase objects, while tick() drives the handlers and
 * either the reconnect pause or the current phase. Deaths and leaves feed checkForWinnerTeam and
 * forceWin, which score rounds and advance phases; stop() finishes through FINISHED and takes
 * players out of the global table.
 */
package com.norsavo.phoenixduels.managers.matchs.match;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.api.events.MatchPhaseStartEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerDeathEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerKillEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchPreEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPreStartEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorJoinEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchStartEvent;
import com.norsavo.phoenixduels.api.match.Match;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.CageProvider;
import com.norsavo.phoenixduels.internal.DefaultCageProvider;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.PlayerDatabaseService;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.InventoryUtil;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.schematic.ArenaSchematic;
import com.norsavo.phoenixduels.managers.maps.schematic.BlockDiffArenaSchematic;
import com.norsavo.phoenixduels.managers.maps.schematic.ClipboardArenaSchematic;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchEntityCollectorHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchNametagHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchRegionHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchScoreboardHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchSpectatorHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.CPSPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.PingPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.phases.AbstractMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.FinishedMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.PostRoundMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.RoundEndMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.RoundInProgressMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.RoundStartMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchGuestPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.reconnect.MatchReconnectHandler;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry.SoundType;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.exceptions.NotImplementedException;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.ServerUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Listener;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class ArenaMatch implements Match {

    /**
     * Server-wide map from player UUID to that player's match entry, shared by every ArenaMatch.
     * start() merges this match's players in, and leaving or stopping removes them. Every write in
     * this class synchronizes on the map itself, so a merge or clear is not interleaved with
     * single puts from another match.
     */
    public static final Map<UUID, MatchAbstractPlayer> PLAYER_LOOKUP_TABLE = new ConcurrentHashMap<>();
    @Getter
    private final PhysicalArena arena;
    @Getter
    private final Mode mode;
    @Getter
    private final MatchSettings settings;
    @Getter
    @Setter
    private UUID hostUniqueId;
    /**
     * Per-match table of team players and spectator guests: team players are added in the
     * constructor, guests in joinSpectator. Team players who disconnect stay here, so reconnects
     * and team counts still find them. Guests, and players who leave without disconnecting, are
     * removed.
     */
    @Getter
    private final Map<UUID, MatchAbstractPlayer> playersLookupTable = new HashMap<>();
    @Getter
    private final List<MatchTeam> teams = new ArrayList<>();
    @Getter
    @Setter
    private AbstractMatchPhase phase;
    @Getter
    @Setter
    private MatchTeam winnerTeam;
    /**
     * Keyed by handler class so the typed getters at the bottom can fetch an instance. The
     * LinkedHashMap keeps insertion order, so create() and tick() run in the order the constructor
     * registers the handlers.
     */
    @Getter
    @Setter
    private Map<Class<? extends MatchComponentHandler>, MatchComponentHandler> handlers = new LinkedHashMap<>();
    /**
     * Filled in the constructor from the mode's rules, but only registered on the event bus by
     * registerComponents once the match starts.
     */
    @Getter
    private final List<Rule.ArenaRuleListener> rulesListener = new ArrayList<>();
    @Getter
    @Setter
    private ArenaSchematic schematic;
    @Getter
    @Setter
    private CageProvider cageProvider = new DefaultCageProvider();
    /**
     * Round number shown in round-won and round-lost subtitles; starts at 1.
     */
    @Getter
    @Setter
    private int currentRound = 1;
    /**
     * Rounds won per team. A team with no entry counts as 0 through getRoundsScore, and forceWin
     * is the only place in this class that writes a score.
     */
    @Getter
    @Setter
    private Map<MatchTeam, Integer> roundsScore = new HashMap<>();
    /**
     * Set only by the constructor, and only when a schematic was created; regenArena pastes only
     * while this is true.
     */
    @Getter
    @Setter
    private boolean willRegenerate;
    @Getter
    @Setter
    private boolean postRoundRegeneration;
    @Getter
    @Setter
    private boolean preMatchRegeneration;
    /**
     * Starts true, so regenArena pastes nothing until the flag is set false through the setter.
     * regenArena sets it back to true before pasting, so each dirty state yields at most one
     * paste.
     */
    @Getter
    @Setter
    private boolean arenaAlreadyCleared = true;
    /**
     * Holds -1 until a start time is stored through the setter.
     */
    @Getter @Setter
    private long startMillis = -1L;
	@Getter
	@Setter
	private boolean started;
	@Getter
	@Setter
	private boolean stopped;
	@Getter
	@Setter
	private boolean ended;
	/**
	 * Draws reduce the rounds still needed to win; see getRoundsToWin.
	 */
	@Getter
	@Setter
	private int drawnRounds;
    /**
     * Inventory, armour, off-hand, effects and vitals per team player UUID, captured by
     * captureFinalRecap when an alive player leaves in the premium edition.
     */
    @Getter
    private final Map<UUID, MatchRecap> finalRecaps = new HashMap<>();
    @Getter
    @Setter
    private String replayName;
    /**
     * Holds reconnect pauses. tick() defers to it while a pause is active, and every state change
     * or stop releases it.
     */
    @Getter
    private final MatchReconnectHandler reconnectHandler = new MatchReconnectHandler(this);
    @Getter
    @Setter
    // Set by cancelForShutdown(); suppresses the generic forced-end message.
    private volatile boolean cancelledByShutdown;

    /**
     * Works on clones of the arena and mode. A failed Validate check aborts construction before
     * any handler, listener or team exists, so a rejected match leaves nothing registered.
     */
    public ArenaMatch(PhysicalArena arena, Mode mode, MatchSettings settings, List<List<Player>> players) throws IllegalArgumentException, IllegalStateException {
        this.arena = arena.clone();
        this.mode = mode.clone();
        this.settings = settings;
        this.postRoundRegeneration = this.arena.getParent().isPostRoundRegeneration();
        this.preMatchRegeneration = this.arena.getParent().isPreMatchRegeneration();
        Validate.isTrue(mode.getAllowedPlayerType().contains(settings.getPlayerMode()), "Arena Mode don't allow " + settings.getPlayerMode().name().toLowerCase() + " match");
        // Every group needs its own TeamColor, so the number of groups cannot exceed the enum's
        // constants; if there were four constants, five groups would fail here.
        Validate.isTrue(players.size() <= TeamColor.values().length, "No enough team colors for \"" + players.size() + "\" teams.");
        Validate.isTrue(players.size() >= 2, "Expected at least two teams.");
        if (settings.isFFA()) {
            Validate.isTrue(!this.arena.getFreeForAllLocations().isEmpty(), "FFA location not defined");
            // The ffa_queue flag decides which FFA permission of the mode applies.
            Validate.isTrue(settings.isFfaQueue() ? mode.isFfaQueueAllowed() : mode.isFFAAllowed(), "FFA is not allowed on this mode");
        } else {
            // Teams are paired with player groups by index, so only the first players.size() arena
            // teams need spawn points; extra configured teams are ignored.
            Validate.isTrue(arena.getTeams().size() >= players.size(), "Needed " + players.size() + " teams configured to start a match");
            for (int i = 0; i < players.size(); i++) {
                final ArenaTeam team = arena.getTeams().get(i);
                Validate.isTrue(!team.getSpawnLocations().isEmpty(), "Team " + team.getName() + " needs at least 1 spawn position.");
            }
        }

        // Register all components
        handlers.put(PingPlaceholderHandler.class, new PingPlaceholderHandler(this));
        // The constructor only builds these handler objects. Their create() runs later, in
        // registerComponents, after the pre-start event and the teleport.
        handlers.put(CPSPlaceholderHandler.class, new CPSPlaceholderHandler(this));
        handlers.put(MatchEntityCollectorHandler.class, new MatchEntityCollectorHandler(this));
        handlers.put(MatchScoreboardHandler.class, new MatchScoreboardHandler(this));
        handlers.put(MatchSpectatorHandler.class, new MatchSpectatorHandler(this));
        // The nametag handler is optional, so code that looks it up in the handlers map can get
        // null; the typed getters below cover only handlers that are always registered.
        if (Duels.getConfiguration().isMatchCustomNametagsEnabled())
            handlers.put(MatchNametagHandler.class, new MatchNametagHandler(this));
        handlers.put(MatchRegionHandler.class, new MatchRegionHandler(this));

        // Rules may decline a listener by returning null, and such rules add nothing to
        // rulesListener.
        for (Rule rule : this.mode.getRules()) {
            final Rule.ArenaRuleListener listener = rule.prepareMatchListener(this);

            if (listener != null)
                rulesListener.add(listener);
        }

        // In FFA every group takes the arena's first color; otherwise group i takes color i. This
        // matches the by-index spawn check above, e.g. the third group uses the third arena team.
        int colorIndex = 0;
        for (List<Player> team : players) {
            TeamColor teamColor = null;
            if (settings.isFFA()) {
                teamColor = arena.getTeamColor(0);
            } else {
                teamColor = arena.getTeamColor(colorIndex++);
            }

            // Each group's list is copied into a new ArrayList before MatchTeam gets it.
            teams.add(new MatchTeam(this, teamColor, new ArrayList<>(team)));
        }

        for (MatchTeam team : this.teams) {
            team.getPlayers().forEach(player -> playersLookupTable.put(player.getUniqueId(), player)); // Register all player in players lookup table.
        }
        // Regeneration needs both a region and the enabled flag. Otherwise schematic stays null
        // and willRegenerate false, so regenArena never pastes.
        if (arena.getRegenerationRegion() != null && arena.isRegenerationEnabled()) {
            switch (arena.getParent().getRegenEngine()) {
                case WORLDEDIT -> {
                    // WorldEdit is optional: an arena configured for the WorldEdit engine
                    // on a server without WorldEdit/FAWE degrades to no regeneration.
                    if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled()) {
                        Duels.getLogger().warn("Arena \"" + arena.getIdentifier() + "\" is configured for the WORLDEDIT regen engine but WorldEdit/FAWE is not installed - regeneration is disabled for this match.");
                        // This return leaves the whole constructor, not just the switch. Teams,
                        // handlers and listeners are already set up, so the match still runs; only
                        // schematic and willRegenerate stay unset.
                        return;
                    }
                    this.schematic = new ClipboardArenaSchematic(this);
                    this.willRegenerate = true;
                }
                default -> {
                    // The default (internal) engine diffs against a captured state stored under
                    // the parent arena's blob key, so without one there is nothing to restore to.
                    if (Duels.getRegenStateManager().getStateOrNull(arena.getParent().getBlobKey()) == null) {
                        Duels.getLogger().warn("Arena \"" + arena.getIdentifier() + "\" has regeneration enabled with the INTERNAL engine but no state has ever been captured - regeneration is disabled for this match. Capture one from the map editor's regeneration menu.");
                        return;
                    }
                    this.schematic = new BlockDiffArenaSchematic(this);
                    this.willRegenerate = true;
                }
            }
        }
    }

    /**
     * A cancelled pre-start event stops the match unforced, so players see the cancel reason but
     * not the forced-end message.
     */
    public void start() {
        final MatchPreStartEvent event = new MatchPreStartEvent(this);
        event.callEvent();
        if (event.isCancelled()) {
            this.sendMessageToPlayers(event.getCancelledReason());
            stop(false);
            return;
        }
        // Players become visible in the global table before the teleport. Any failure from here on
        // therefore goes through stop(true), which takes them out again.
        populatePlayersLookupTable();

        try {
            teleportPlayersToArena();
        } catch (Exception ex) {
            this.sendMessageToPlayers(ex.getMessage());
            stop(true);
            return;
        }

        // The preparing title stays 600 ticks (30 seconds at 20 ticks per second), long enough to
        // cover the state-caching wait. A short blank title replaces it once caching succeeds.
        this.sendTitleToPlayers("§a", Translations.t("match.info.preparing-match")[0], 10, 600, 0);
        if (mode.isInventorySavingRequired()) {
            // Inventory-saving modes cache the player state first, then start the
            // match back on the synchronous scheduler.
            PlayerDatabaseService.cachePlayerState(this.getPlugin(), () -> { // Cache player state
                this.sendTitleToPlayers("§a", "§a", 0, 10, 0);
                Duels.getScheduler().runSync(() -> {
                    if (!registerComponents())
                        return;
                    // started is set only after components are up, so forceShutdown treats a match
                    // whose setup failed as not started.
                    this.started = true;

                    new MatchStartEvent(this).callEvent();

                    changeState(MatchState.ROUND_START);
                });
            }, ex -> {
                // On a caching failure the match stops forced, which also sends the forced-end
                // message after this error line.
                Duels.getLogger().error("Error caching player state", ex);
                this.sendTitleToPlayers("§a", "§cAn error occured", 0, 40, 10);
                this.sendMessageToPlayers(Translations.t("error-processing", "%message%", ex.getMessage()));
                this.stop(true);
            }, this.getTeamsBukkitPlayers());
        } else {
            // Same order as the cached branch: components, then started, then MatchStartEvent,
            // then ROUND_START. A setup failure stops here before any event fires.
            if (!registerComponents())
                return;
            this.started = true;

            new MatchStartEvent(this).callEvent();

            changeState(MatchState.ROUND_START);
        }
    }

    /**
     * Registers the per-match component handlers and rule listeners.
     *
     * @return true once the components are up; false (after failing the match) on
     * error. A listener that throws mid-registration must not strand the
     * match in ROUND_START.
     */
    private boolean registerComponents() {
        // Handlers are created first, then listeners are registered one by one. An exception at
        // any step stops the match, and the handlers and listeners already set up are not undone
        // here.
        try {
            handlers.values().forEach(MatchComponentHandler::create);
            for (Listener listener : rulesListener)
                Duels.getEventBus().registerListener(listener);
            return true;
        } catch (Exception ex) {
            Duels.getLogger().error("Failed to set up match components in arena \"" + arena.getIdentifier() + "\", ending the match", ex);
            stop(true);
            return false;
        }
    }

    private void populatePlayersLookupTable() {
        // putAll is wrapped in the same lock as every other write to the global table, so the
        // whole merge happens as one step relative to them.
        synchronized (PLAYER_LOOKUP_TABLE) {
            PLAYER_LOOKUP_TABLE.putAll(playersLookupTable); // Merge current players lookup table to the gloobal one
        }
    }

    /**
     * Safe to call repeatedly: the stopped flag makes every call after the first return at once,
     * including calls made again from phase code during the FINISHED transition.
     */
    public void stop(boolean forced) {
        if (this.stopped)
            return;

        // The pre-end event fires while ended and stopped are still false, so listeners see the
        // match as still running.
        new MatchPreEndEvent(this).callEvent();

        this.ended = true;
        // Set before the re-entrant state change so duplicate end triggers no-op.
        this.stopped = true;
        // Release any reconnect pause still in force.
        this.reconnectHandler.releaseAll(true);

        // changeState returns false when the phase is already FINISHED. The forced-end message
        // therefore goes out only when this call actually moved the match to FINISHED, and never
        // for a restart cancellation, which sent its own message.
        if (changeState(MatchState.FINISHED) && forced && !this.cancelledByShutdown)
            this.sendMessageToPlayers(Translations.t("match.errors.forcibly-ended"));

        // Runs last, after the FINISHED phase has started, so that phase can still resolve players
        // through the lookup tables.
        this.clearPlayersLookupTable();
    }

    /**
     * A match that never started has no round to clean up, so players already in the arena are
     * sent back before stopping. A started match stops first and then regenerates; regenArena
     * pastes only if the arena was marked dirty.
     */
    public void forceShutdown() {
        boolean inProgress = this.started;
        if (!inProgress)
            returnUnstartedPlayers();
        stop(true);
        if (inProgress)
            regenArena();
    }

    /**
     * Server-restart variant of {@link #forceShutdown()}: marks a running match as
     * cancelled before it is torn down, so participants see the restart-specific
     * cancellation message instead of the generic forced-end one. Matches that
     * already ended are not marked.
     */
    public void cancelForShutdown() {
        // Only a match that is running and undecided gets the restart message and the
        // cancelledByShutdown flag. Either way the shutdown itself always proceeds.
        if (this.started && !this.ended && !this.stopped && this.winnerTeam == null) {
            this.cancelledByShutdown = true;
            this.sendMessageToPlayers(Translations.t("match.cancelled.server-restart"));
        }
        forceShutdown();
    }

    private void returnUnstartedPlayers() {
        // Players already teleported into the arena go back to their previous
        // location; the universal region covers every arena position.
        final Region region = arena.getUniversalRegion();
        // Without a universal region there is no way to tell who is inside the arena, so nobody is
        // moved.
        if (region == null)
            return;

        for (MatchTeamPlayer player : this.getTeamsConnectedPlayers()) {
            final Player bukkit = player.getBukkit();
            // Players outside the region were not teleported yet and keep their place; those
            // inside go back to the location stored on their match player.
            if (bukkit != null && region.intersects(bukkit.getLocation()))
                Duels.getScheduler().teleport(bukkit, player.getOldLocation());
        }
    }

    private void clearPlayersLookupTable() {
        synchronized (PLAYER_LOOKUP_TABLE) {
            // Players already disconnected were removed from the global table when they left, so
            // they are skipped. The rest are marked disconnected but stay in the per-match table,
            // which leaves getConnectedPlayers empty afterwards.
            for (MatchAbstractPlayer player : playersLookupTable.values()) {
                if (player.isDisconnected()) continue;
                player.setDisconnected(); // Mark as disconnected to cause a remove from global lookup table
                PLAYER_LOOKUP_TABLE.remove(player.getUniqueId());
            }
        }
    }

    /**
     * World-positioned anchor of this match, or null when no arena position is
     * configured.
     */
    public Location getRegionAnchor() {
        try {
            // getPositionReference throws IllegalStateException when no position exists, and that
            // is turned into null here.
            return this.arena.getPositionReference();
        } catch (IllegalStateException ignored) {
            // No arena position configured yet.
            return null;
        }
    }

    public void tick() {
        // Handlers tick every call, even while a reconnect pause holds the phase, so scoreboards
        // and placeholders keep updating.
        for (MatchComponentHandler handler : this.handlers.values())
            handler.tick();

        // While a reconnect pause is active it replaces the phase tick.
        if (this.reconnectHandler.isPaused()) {
            this.reconnectHandler.tick();
            return;
        }

        // phase is null only before the first changeState, or for a moment inside one.
        if (this.phase != null)
            this.phase.baseTick();
    }

    public void handlePlayerDeath(Player player) {
        // Used when nothing else has dropped the inventory, so the drop below is done here.
        handlePlayerDeath(player, false);
    }

    /**
     * Whether a player dying in this match should have their inventory dropped to the world.
     * False once the match has ended and when the mode does not drop inventories on death.
     */
    public boolean shouldDropInventoryOnDeath() {
        // For example, a death after forceWin has set ended does not scatter the inventory.
        return !this.ended && this.mode.isInventoryDropOnDeath();
    }

    /**
     * Spectators and players already dead are ignored, so a second death report for the same life
     * does nothing. Set dropsHandledByDeathEvent when the server's death event already dropped the
     * items.
     */
    public void handlePlayerDeath(Player player, boolean dropsHandledByDeathEvent) {
        if (this.isSpectating(player))
            return;

        final MatchTeamPlayer teamPlayer = this.getTeamPlayer(player);
        if (teamPlayer == null || !teamPlayer.isAlive())
            return;

        player.setItemInUseTicks(0); // Cancel using item (prevent exploit jump action in death screen)
        // The player is marked dead and counted before MatchPlayerDeathEvent fires, so the
        // scoreboard and event listeners already see the death.
        teamPlayer.setAlive(false);
        teamPlayer.incrementDeath();
        this.getScoreboardHandler().refresh();
        final MatchPlayerDeathEvent deathEvent = new MatchPlayerDeathEvent(this, player, player.getKiller());
        deathEvent.callEvent();
        // A kill is credited only when the killer has an entry in this match's lookup table; a
        // killer from outside the match gets no kill and no kill event.
        if (player.getKiller() != null) {
            MatchTeamPlayer teamKiller = this.getTeamPlayer(player.getKiller());
            if (teamKiller != null) {
                teamKiller.incrementKill();
                new MatchPlayerKillEvent(this, player.getKiller(), player).callEvent();
            }
        }

        // A death message set by a listener wins. Otherwise the plain died message is used when
        // there is no killer, and the killed-by message when there is one.
        if (deathEvent.getDeathMessage() != null) {
            this.sendMessageToPlayers(deathEvent.getDeathMessage());
        } else if (player.getKiller() == null) {
            this.sendMessageToPlayers(Translations.t("match.others.player-died", "%player%", player.getName()));
        } else {
            this.sendMessageToPlayers(Translations.t("match.others.player-killed-by", "%player%", player.getName(), "%killer%", player.getKiller().getName()));
        }

        if (this.shouldDropInventoryOnDeath()) {
            if (dropsHandledByDeathEvent) {
                // Drops were already handled by the death event; save the player's
                // data on the next tick.
                Duels.runSyncFor(Duels.getScheduler(), player, () -> {
                    if (player.isOnline()) {
                        // saveData runs only if the player is still online one tick later, since a
                        // player who logged out in between cannot be saved here.
                        player.saveData();
                    }
                }, 1L);
            } else {
                // Contents are dropped and data saved at once, because no death event handled the
                // drop.
                InventoryUtil.dropPlayerContents(player);
                player.saveData();
            }
        }

        // Only a player on the real death screen needs this; a death reported while still alive
        // skips the respawn logic.
        if (player.isDead()) {
            // With doImmediateRespawn enabled restoring health is enough; otherwise
            // the player is respawned explicitly. The game rule is read reflectively
            // because the API is not available on every server version.
            boolean immediateRespawn = false;
            try {
                final Class<?> gameRuleClass = Class.forName("org.bukkit.GameRule");
                final Object gameRule = gameRuleClass.getMethod("getByName", String.class).invoke(null, "doImmediateRespawn");
                if (gameRule != null) {
                    final Object value = player.getWorld().getClass().getMethod("getGameRuleValue", gameRuleClass).invoke(player.getWorld(), gameRule);
                    // Newer servers return a Boolean; any other non-null value is parsed from its
                    // text, and anything not equal to "true" counts as false.
                    if (value instanceof Boolean bool)
                        immediateRespawn = bool;
                    else if (value != null)
                        immediateRespawn = Boolean.parseBoolean(value.toString());
                }
            } catch (Throwable ignored) {
                // Rule unavailable: fall through to the explicit respawn below.
            }
            if (immediateRespawn) {
                player.setHealth(player.getMaxHealth());
            } else {
                // The task runs on the scheduler at the player's location. It reads the location
                // only after the death events end and applies it again after respawn, so the
                // player stays where they died.
                Duels.getScheduler().runSync(player.getLocation(), () -> {
                    final Location location = player.getLocation().clone();
                    player.spigot().respawn();
                    Duels.getScheduler().teleport(player, location); // Keep the player at the death location
                    // By the time this task runs, joinSpectator at the end of this method has
                    // already run, so spectating players get flight back after the respawn.
                    if (this.isSpectating(player)) {
                        player.setAllowFlight(true);
                        player.setFlying(true);
                    }
                }, 1L); // Delay to ensure that the death events are finished
            }
        }
        player.setFireTicks(0);
        InventoryUtil.clearPlayerActivePotions(player);

        // checkForWinnerTeam may finish the round or the match. The personal message goes out only
        // when the match had not ended and no single team is left alive.
        if (!this.ended && !this.checkForWinnerTeam())
            Translations.send(player, Translations.t("match.others.you-died"));

        // The dead player is already in the lookup table, so joinSpectator takes the non-guest
        // path and does not teleport them.
        this.joinSpectator(player, player.getLocation());
    }

    public void handlePlayerLeave(Player player, boolean disconnect) {
		final MatchAbstractPlayer matchPlayer = this.getPlayer(player);
		// Spectator mode is left before the disconnect check, so even a player already marked
		// disconnected stops spectating.
		if (this.isSpectating(player))
            this.leaveSpectator(player);

		// A player already marked as disconnected has been handled before.
		if (matchPlayer == null || matchPlayer.isDisconnected())
			return;

		// Read once up front; it decides both the recap capture and the player-left message.
		final boolean wasAlive = matchPlayer.isAlive();

        if (Duels.getEdition() == Edition.PREMIUM && wasAlive && matchPlayer.isTeamPlayer()) {
			captureFinalRecap(matchPlayer.asTeamPlayer(), player);
        }
        getScoreboardHandler().removePlayer(player);

        // Same condition as shouldDropInventoryOnDeath: a leaver's items drop as they would on
        // death.
        if (!this.ended && this.mode.isInventoryDropOnDeath())
            InventoryUtil.dropPlayerContents(player);
        matchPlayer.setDisconnected();
        matchPlayer.restoreState();

        // Disconnected team players stay in the per-match table so the reconnect flow and team
        // counts can still find them; guests and deliberate leavers are removed.
        if (matchPlayer.isGuestPlayer() || !disconnect)
            playersLookupTable.remove(matchPlayer.getUniqueId());

        synchronized (PLAYER_LOOKUP_TABLE) {
            PLAYER_LOOKUP_TABLE.remove(player.getUniqueId());
        }

        if (!disconnect) {
            // On disconnect the client is already gone, so these packets are
            // only sent to a player who is still online.
	        Utilities.getNMSFactory().sendTitlePacket(Lists.newArrayList(player), "§a", "§a", 0, 10, 0); // Clear title messages
            Utilities.getNMSFactory().sendActionBarPacket(Lists.newArrayList(player), "§a"); // Clear action bar message
        }

        if (matchPlayer.isTeamPlayer() && wasAlive)
            this.sendMessageToPlayers(Translations.t("match.others.player-left", "%player%", player.getName()));

        if (!disconnect) {
            // Shows every online player to the leaver again, since the match may have hidden some
            // of them; a client that already disconnected is skipped.
            for (Player target : Bukkit.getOnlinePlayers()) {
                if (player.equals(target))
                    continue;

                player.showPlayer(PhoenixDuels.getInstance().getOriginal(), target);
            }
        }

        Duels.getNametagHandler().removeNametagPreffix(player);

        new MatchPlayerLeaveEvent(this, player, matchPlayer.isGuestPlayer()).callEvent();

        // Losing a team player can leave a single team alive, so a winner is checked for. A guest
        // leaving cannot change the result, so no check is done for guests.
        if (!this.ended && matchPlayer.isTeamPlayer())
            this.checkForWinnerTeam();
    }

    /**
     * Scores a round for the given team and either starts the next round or ends the match. For
     * example, with 3 rounds to win a team at 1 moves to 2 and the next round starts; at 2 it
     * moves to 3 and the match ends. Returns false when already FINISHED or when no connected team
     * has a score.
     */
    public boolean forceWin(MatchTeam roundWinnerTeam) {
        if (getState() == MatchState.FINISHED)
            return false;

        final int teamRoundsScore = getRoundsScore(roundWinnerTeam) + 1;
        roundsScore.put(roundWinnerTeam, teamRoundsScore);
        final int enemyRoundsScore = getEnemyRoundsScore(roundWinnerTeam);
        // Both conditions must hold for another round: the winner is below the target and at least
        // two teams still have connected players. A walkover by disconnect ends the match at once.
        if (teamRoundsScore < getRoundsToWin() && getConnectedTeams().size() >= 2) { // If needs more rounds to win and team got enough players
            // Render the round-won features
            final List<MatchTeam> defeatedTeams = getOppositeTeams(roundWinnerTeam);
            // Team wording is used only for non-FFA, non-solo matches; FFA and solo share the solo
            // translations.
            if (!this.settings.isFFA() && !this.settings.getPlayerMode().isSolo()) {
                if (!settings.isSkipPreRoundCountdown()) {
                    for (MatchTeam defeatedTeam : defeatedTeams) {
                        final int defRoundsScore = getRoundsScore(defeatedTeam);
                        final int defEnemyRoundsScore = getEnemyRoundsScore(defeatedTeam);
                        // The title stays min(finishingSeconds, 10) * 20 ticks; for example, 5
                        // finishing seconds give 100 ticks and 15 are capped to 200.
                        this.sendTitleToPlayers(defeatedTeam, Translations.t("match.defeat.round.team.title")[0], Translations.t("match.defeat.round.team.subtitle", "%round%", currentRound, "%your_score%", defRoundsScore, "%enemy_score%", defEnemyRoundsScore)[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                    }

                    this.sendTitleToPlayers(roundWinnerTeam, Translations.t("match.win.round.team.title")[0], Translations.t("match.win.round.team.subtitle", "%round%", currentRound, "%your_score%", teamRoundsScore, "%enemy_score%", enemyRoundsScore)[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                } else {
                    // With the countdown skipped, the action bar replaces the titles and is sent
                    // one tick later.
                    Duels.getScheduler().runSync(() -> this.sendActionBarToPlayers(Translations.t("match.win.round.team.message", "%team%", roundWinnerTeam.toDisplayString())[0]), 1L);
                }

                this.sendMessageToPlayers(Translations.t("match.win.round.team.message", "%team%", roundWinnerTeam.toDisplayString()));
            } else {
                if (!settings.isSkipPreRoundCountdown()) {
                    for (MatchTeam defeatedTeam : defeatedTeams) {
                        final int defRoundsScore = getRoundsScore(defeatedTeam);
                        final int defEnemyRoundsScore = getEnemyRoundsScore(defeatedTeam);
                        this.sendTitleToPlayers(defeatedTeam, Translations.t("match.defeat.round.solo.title")[0], Translations.t("match.defeat.round.solo.subtitle", "%round%", currentRound, "%your_score%", defRoundsScore, "%enemy_score%", defEnemyRoundsScore)[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                    }

                    this.sendTitleToPlayers(roundWinnerTeam, Translations.t("match.win.round.solo.title")[0], Translations.t("match.win.round.solo.subtitle", "%round%", currentRound, "%your_score%", teamRoundsScore, "%enemy_score%", enemyRoundsScore)[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                } else {
                    Duels.getScheduler().runSync(() -> this.sendActionBarToPlayers(Translations.t("match.win.round.solo.message", "%player%", roundWinnerTeam.toDisplayString())[0]), 1L);
                }

                this.sendMessageToPlayers(Translations.t("match.win.round.solo.message", "%player%", roundWinnerTeam.toDisplayString()));
            }

            SoundRegistry.produceSound(SoundType.DEFEAT, 0, defeatedTeams.stream().map(MatchTeam::getBukkitPlayers).flatMap(Collection::stream).collect(Collectors.toList()));
            SoundRegistry.produceSound(SoundType.WINNING, 0, roundWinnerTeam.getBukkitPlayers());
            // Moves the phase machine one step, normally to POST_ROUND, which handles the
            // transition to the next round.
            forceFinishRound();
            return true;
        }

        // The match is over: announce the overall winner.
        MatchTeam winnerTeam = getWinnerByRoundsScore();
        if (winnerTeam == null) {
            return false;
        }

        final List<MatchTeam> defeatedTeams = getOppositeTeams(winnerTeam);

        if (settings.isFFA() || settings.isSolo()) {
            for (MatchTeam defeatedTeam : defeatedTeams) {
                // The subtitle names the winner team's first player, since in FFA and solo each
                // team has one player.
                this.sendTitleToPlayers(defeatedTeam, Translations.t("match.defeat.match.solo.title")[0], Translations.t("match.defeat.match.solo.subtitle", "%player%", winnerTeam.getPlayers().get(0).getName())[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
            }
            this.sendTitleToPlayers(winnerTeam, Translations.t("match.win.match.solo.title")[0], Translations.t("match.win.match.solo.subtitle")[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
            this.sendMessageToPlayers(Translations.t("match.win.match.solo.message", "%player%", winnerTeam.toDisplayString()));
        } else {
            for (MatchTeam defeatedTeam : defeatedTeams) {
                this.sendTitleToPlayers(defeatedTeam, Translations.t("match.defeat.match.team.title")[0], Translations.t("match.defeat.match.team.subtitle")[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
            }
            this.sendTitleToPlayers(winnerTeam, Translations.t("match.win.match.team.title")[0], Translations.t("match.win.match.team.subtitle")[0], 0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
            this.sendMessageToPlayers(Translations.t("match.win.match.team.message", "%team%", winnerTeam.toDisplayString()));
        }

        SoundRegistry.produceSound(SoundType.DEFEAT, 0, defeatedTeams.stream().map(MatchTeam::getBukkitPlayers).flatMap(Collection::stream).collect(Collectors.toList()));
        SoundRegistry.produceSound(SoundType.WINNING, 0, roundWinnerTeam.getBukkitPlayers());
        this.sendMessageToPlayers(Translations.t("type-to-leave"));
        // winnerTeam is stored before the scoreboard refresh so the scoreboard can show it. ended
        // is set only after forceFinishRound has started the next phase.
        this.winnerTeam = winnerTeam;

        this.getScoreboardHandler().refresh();
        forceFinishRound();
        this.ended = true;
        return true;
    }

	public void captureFinalRecap(MatchTeamPlayer player, Player bukkit) {
		try {
            // The arrays are cloned so later changes to the live inventory do not change the
            // recap. Any failure, such as one from the NMS wrapper, is only logged and leaves no
            // recap for the player.
            final PlayerInventory inventory = bukkit.getInventory();
            final PlayerWrapper wrapper = Utilities.getNMSFactory().wrapPlayer(bukkit);
            this.finalRecaps.put(player.getUniqueId(), new MatchRecap(
                    inventory.getContents().clone(),
                    inventory.getArmorContents().clone(), inventory.getItemInOffHand().clone(), new ArrayList<>(bukkit.getActivePotionEffects()),
                    bukkit.getHealth(), wrapper.getBaseAttributeValue(PlayerWrapper.Attribute.GENERIC_MAX_HEALTH), bukkit.getFoodLevel(), bukkit.getSaturation()));
        } catch (Exception ex) {
			Duels.getLogger().error("Failed to capture final recap for " + player.getName() + " (" + player.getUniqueId() + ")", ex);
        }
	}

    /**
     * Step table: FINISHED stays put; POST_ROUND goes to ROUND_END, or to FINISHED if no team
     * player is connected; every other state goes to POST_ROUND.
     */
    private void forceFinishRound() {
        if (getState() == MatchState.FINISHED) return;
        if (getState() == MatchState.POST_ROUND) {
            if (this.getTeamsConnectedPlayers().isEmpty()) {
                changeState(MatchState.FINISHED);
            } else {
                changeState(MatchState.ROUND_END);
            }
        } else {
            changeState(MatchState.POST_ROUND);
        }
    }

    /**
     * Exactly one alive team means that team wins the round through forceWin and true is returned.
     * No alive team finishes the match without a winner. Two or more alive teams change nothing.
     */
    public boolean checkForWinnerTeam() {
        if (getState() == MatchState.FINISHED)
            return false;

        final List<MatchTeam> aliveTeams = this.getAliveTeams();
        if (aliveTeams.size() == 1) {
			// A player can die while still caged during ROUND_START; cages are removed and game
			// modes reset before the round is awarded.
			if (this.getState() == MatchState.ROUND_START) {
                for (MatchTeam team : this.teams) {
                    for (MatchTeamPlayer player : team.getPlayers()) {
                        player.destroyCage();
                        final Player bukkit = player.getBukkit();
                        if (bukkit != null)
                            bukkit.setGameMode(GameMode.SURVIVAL);
                    }
                }
            }

            final MatchTeam winnerTeam = aliveTeams.get(0);
            forceWin(winnerTeam);
            return true;
        } else if (aliveTeams.isEmpty()) {
            changeState(MatchState.FINISHED);
        }

        return false;
    }

    public void handleItemDrop(Item item) {
        // Dropped items are tracked so the entity collector can remove them later; a picked-up
        // item is untracked, because it has left the world.
        this.getEntityCollectorHandler().registerEntity(item);
    }

    public void handleItemPickup(Item item) {
        this.getEntityCollectorHandler().unregisterEntity(item);
    }

    public void handleProjectileHit(Projectile entity) {
        this.getEntityCollectorHandler().registerEntity(entity);
    }

    /**
     * Null when the player has no entry in this match's lookup table.
     */
    public MatchTeamPlayer getTeamPlayer(@NonNull Player bukkit) {
        MatchAbstractPlayer player = playersLookupTable.get(bukkit.getUniqueId());
        if (player == null) return null;
        return player.asTeamPlayer();
    }

    public MatchTeam getTeamByPlayer(Player bukkit) {
        // Scans team membership rather than the lookup table, so it also finds players already
        // removed from the table.
        return teams.stream().filter(team -> team.containsPlayer(bukkit.getUniqueId())).findFirst().orElse(null);
    }

    public MatchAbstractPlayer getPlayer(Player player) {
        return playersLookupTable.get(player.getUniqueId());
    }

    public MatchAbstractPlayer getPlayer(UUID uniqueId) {
        return playersLookupTable.get(uniqueId);
    }

    public boolean isSpectating(Player player) {
        return this.getSpectatorHandler().isSpectating(player);
    }

    /**
     * Throws when already spectating. A player unknown to the match becomes a guest: the guest is
     * added to both lookup tables, teleported to a copy of the given location, and announced to
     * the teams. A known player, such as one who just died, only switches to spectator mode with
     * no teleport or announcement.
     */
    public void joinSpectator(Player player, Location spawnLocation) {
        if (this.getSpectatorHandler().isSpectating(player))
            throw new IllegalStateException("Already spectating");

        if (getPlayer(player) == null) {
            final MatchGuestPlayer guest = new MatchGuestPlayer(this, player);
            guest.setSpawnLocation(spawnLocation.clone());
            playersLookupTable.put(player.getUniqueId(), guest);
            synchronized (PLAYER_LOOKUP_TABLE) {
                PLAYER_LOOKUP_TABLE.put(player.getUniqueId(), guest);
            }
			Duels.getScheduler().teleport(player, guest.getSpawnLocation());
            this.getSpectatorHandler().joinSpectator(player, false, true);

            this.sendMessageToPlayers(Translations.t("match.others.spectator-joined", "%player%", player.getName()));
            SoundRegistry.produceSound(SoundType.SPECTATOR_JOIN, 0, this.getTeamsBukkitPlayers());
			new MatchSpectatorJoinEvent(this, player).callEvent();
            return;
        }
        this.getSpectatorHandler().joinSpectator(player, true, true);
		new MatchSpectatorJoinEvent(this, player).callEvent();
    }

    /**
     * Returns false when the player was not spectating. A guest's per-match entry is removed; team
     * players keep theirs.
     */
    public boolean leaveSpectator(Player bukkit) {
        if (!getSpectatorHandler().isSpectating(bukkit))
            return false;

        final MatchAbstractPlayer player = getPlayer(bukkit);

        if (player.isGuestPlayer()) {
            playersLookupTable.remove(bukkit.getUniqueId());
        }

        this.getSpectatorHandler().leaveSpectator(bukkit);
        Translations.send(bukkit, Translations.t("exited-spectator-mode"));
		new MatchSpectatorLeaveEvent(this, bukkit).callEvent();
        return true;
    }

    public boolean changeState(MatchState state) {
        // Uses an empty runnable so the hook slot in the full overload always has something to
        // run.
        return this.changeState(state, () -> { });
    }

    /**
     * Returns false only when the state is already current. The new phase is constructed, the
     * optional hook runs, and then baseStart runs, so the hook can prepare match state that the
     * phase's start relies on.
     */
    public boolean changeState(MatchState state, Runnable beforeStartConsumer) {
        final MatchState old = getState();
        if (old == state) return false;

        // Phase transitions teleport players and spawn schematic blocks, which
        // Folia only permits on the owning region's thread; re-run there when
        // a tick task drives a transition from another one.
        if (ServerUtilities.isFoliaServer()) {
            final Location anchor = this.arena.getPositionReference();
            if (anchor != null && !Duels.getScheduler().isOwnedByCurrentThread(anchor)) {
                Duels.getScheduler().runSync(anchor, () -> this.changeState(state, beforeStartConsumer));
                // Returns true even though the switch happens later on the owning thread, so
                // callers such as stop treat the transition as done.
                return true;
            }
        }

        // Every transition releases whatever a reconnect pause was holding.
        this.reconnectHandler.releaseAll(state == MatchState.FINISHED);

        // The old phase is stopped and cleared before the new one is built, so no two phases are
        // ever live together.
        if (this.phase != null)
            this.phase.stop();
        this.phase = null;

        // Render the new phase
        switch (state) {
            case ROUND_START -> this.phase = new RoundStartMatchPhase(this, old);
            case ROUND_IN_PROGRESS -> this.phase = new RoundInProgressMatchPhase(this, old);
            case POST_ROUND -> this.phase = new PostRoundMatchPhase(this, old);
            case ROUND_END -> this.phase = new RoundEndMatchPhase(this, old);
            case FINISHED -> this.phase = new FinishedMatchPhase(this, old);
            // Any state without a phase class throws here; the old phase has already been stopped
            // and phase is null at that point.
            default -> throw new NotImplementedException();
        }

        if (beforeStartConsumer != null)
            beforeStartConsumer.run();

        this.phase.baseStart();
        new MatchPhaseStartEvent(this, old, state).callEvent();

        return true;
    }

    @Override
    public Set<MatchTeamPlayer> getTeamsPlayers() {
        // Each of these getters returns an unmodifiable snapshot built from the teams when called;
        // the set also removes duplicates.
        final Set<MatchTeamPlayer> players = new HashSet<>();

        for (MatchTeam team : this.teams)
            players.addAll(team.getPlayers());

        return Collections.unmodifiableSet(players);
    }

    @Override
    public Set<MatchAbstractPlayer> getConnectedPlayers() {
        final Set<MatchAbstractPlayer> players = new HashSet<>();

        // Unlike getTeamsConnectedPlayers, this set also includes spectator guests, because it
        // reads the lookup table rather than the teams.
        for (MatchAbstractPlayer player : this.playersLookupTable.values()) {
            if (player.isDisconnected())
                continue;

            players.add(player);
        }

        return Collections.unmodifiableSet(players);
    }

    @Override
    public Set<MatchTeamPlayer> getTeamsConnectedPlayers() {
        final Set<MatchTeamPlayer> players = new HashSet<>();

        for (MatchTeam team : this.teams)
            players.addAll(team.getConnectedPlayers());

        return Collections.unmodifiableSet(players);
    }

    @Override
    public Set<MatchTeamPlayer> getTeamsAlivePlayers() {
        final Set<MatchTeamPlayer> players = new HashSet<>();

        for (MatchTeam team : this.teams)
            players.addAll(team.getAlivePlayers());

        return Collections.unmodifiableSet(players);
    }

    
    public Set<Player> getTeamsBukkitPlayers() {
        final Set<Player> players = new HashSet<>();

        for (MatchTeam team : this.teams)
            players.addAll(team.getBukkitPlayers());

        return Collections.unmodifiableSet(players);
    }

    /**
     * Keeps team order. Its size is what checkForWinnerTeam uses to decide a round: 1 means a
     * winner, 0 means nobody.
     */
    public List<MatchTeam> getAliveTeams() {
        List<MatchTeam> teams = new ArrayList<>();
        for (MatchTeam team : this.teams) {
            if (!team.getAlivePlayers().isEmpty()) {
                teams.add(team);
            }
        }
        return teams;
    }

    /**
     * forceWin uses this count to decide whether another round can be played.
     */
    public List<MatchTeam> getConnectedTeams() {
        List<MatchTeam> teams = new ArrayList<>();
        for (MatchTeam team : this.teams) {
            if (!team.getConnectedPlayers().isEmpty()) {
                teams.add(team);
            }
        }
        return teams;
    }

    public void regenArena() {
        // Dropped items are cleared whenever the mode has the clean-drops rule, even when no paste
        // follows.
        if (this.mode.containsRule(Rules.CLEAN_DROPS_ON_REGENERATION))
            clearDroppedItemsInArena();

        // Pastes only a dirty arena that has a schematic and regeneration enabled. Clearing the
        // flag first stops a second call from pasting again while the first paste is still
        // running.
        if (!arenaAlreadyCleared && this.schematic != null && willRegenerate) {
            this.arenaAlreadyCleared = true;
            clearEntitiesInsideArena(); // Clear all entities (except players).
            // The paste runs asynchronously. If the match is back in ROUND_START when it
            // completes, players are teleported and prepared again on the restored blocks. The
            // cast relies on changeState backing ROUND_START with RoundStartMatchPhase.
            schematic.paste().thenAccept(__ -> {
                if (getState() == MatchState.ROUND_START) {
                    try {
                        teleportPlayersToArena();
                        ((RoundStartMatchPhase) getPhase()).setupPlayersInArena(); // Clear inventory, potion effects, etc.
                    } catch (Exception ex) {
                        this.sendMessageToPlayers(ex.getMessage());
                        this.stop(true);
                    }
                }
            }).exceptionally(ex -> {
                // A failed paste is only logged; the match is not stopped.
                Duels.getLogger().error("Failed to paste clipboard", ex);
                return null;
            });
        }
    }

    private void clearEntitiesInsideArena() {
        this.removeEntitiesInsideArena(entity -> !(entity instanceof Player));
    }

    private void clearDroppedItemsInArena() {
        this.removeEntitiesInsideArena(entity -> entity instanceof Item);
    }

    /**
     * Removes entities matching the filter inside the regeneration region's bounding box. Off
     * Folia the whole world's entity list is scanned at once.
     */
    private void removeEntitiesInsideArena(final Predicate<Entity> filter) {
        final Region region = arena.getRegenerationRegion();
        if (region == null)
            return;

        final World world = region.getWorld();
        final Vector min = region.getMinimumPosition();
        final Vector max = region.getMaximumPosition();
        if (!Duels.getScheduler().isFolia()) {
            removeEntities(world.getEntities(), filter, min, max);
            return;
        }

        // On Folia, walk the covered chunks each on its own owning region's thread.
        for (int chunkX = min.getBlockX() >> 4; chunkX <= max.getBlockX() >> 4; chunkX++) {
            for (int chunkZ = min.getBlockZ() >> 4; chunkZ <= max.getBlockZ() >> 4; chunkZ++) {
                final int x = chunkX;
                final int z = chunkZ;
                // The anchor's Y is the region's minimum, so the task is scheduled in the region
                // that owns that chunk.
                final Location chunkAnchor = new Location(world, (x << 4) + 8, min.getY(), (z << 4) + 8);
                Duels.getScheduler().execute(chunkAnchor, () -> {
                    if (!world.isChunkLoaded(x, z)) // Never load a chunk for a cleanup pass.
                        return;

                    removeEntities(Arrays.asList(world.getChunkAt(x, z).getEntities()), filter, min, max);
                });
            }
        }
    }

    private static void removeEntities(final Collection<? extends Entity> entities, final Predicate<Entity> filter, final Vector min, final Vector max) {
        for (Entity entity : entities) {
            // The filter decides the entity kind, and the bounding box limits the removal to the
            // region, since Folia passes whole chunks that can stick out past it.
            if (!filter.test(entity) || !entity.getLocation().toVector().isInAABB(min, max))
                continue;

            entity.remove();
        }
    }

    public List<MatchTeam> getOppositeTeams(MatchTeam basisTeam) {
        // Compares with equals, so every team except the given one is returned, in team order; in
        // FFA that is every other player's team.
        return teams.stream().filter(team -> !team.equals(basisTeam)).collect(Collectors.toList());
    }

    /**
     * Sends a title to all players.
     *
     * @param title First String of the title
     * @param subtitle Second String of the title
     */
    public void sendTitleToPlayers(String title, String subtitle, int in, int mid, int out) {
        // Sent to every team player, never to guests. An empty title or subtitle is swapped for
        // the same placeholder string this class uses to blank titles.
        Utilities.getNMSFactory().sendTitlePacket(
                this.getTeamsBukkitPlayers(), 
                title.length() == 0 ? "§a" : title, subtitle.length() == 0 ? "§a" : subtitle,
                in, mid, out);
    }

    public void sendTitleToPlayers(MatchTeam team, String title, String subtitle, int in, int mid, int out) {
        Utilities.getNMSFactory().sendTitlePacket(
                team.getBukkitPlayers(), 
                title.length() == 0 ? "§a" : title, subtitle.length() == 0 ? "§a" : subtitle, 
                in, mid, out);
    }

    public void sendActionBarToPlayers(MatchTeam team, String message) {
        Utilities.getNMSFactory().sendActionBarPacket(team.getBukkitPlayers(), message);
    }

    public void sendActionBarToPlayers(String message) {
        Utilities.getNMSFactory().sendActionBarPacket(this.getTeamsBukkitPlayers(), message);
    }

    /**
     * Only meaningful during ROUND_IN_PROGRESS; otherwise -1. For example, a 120-second duration
     * with 610 phase ticks gives 610 / 20 = 30, so 90 is left, and it never drops below 0.
     */
    public int getSecondsLeft() {
        if (getState() == MatchState.ROUND_IN_PROGRESS)
            return Math.max(0, mode.getDurationSeconds() - (phase.getDeltaTicking() / 20));
        return -1;
    }

    /**
     * Goes only to team players; spectator guests get none of these match messages.
     */
    public void sendMessageToPlayers(String... message) {
        for (Player player : getTeamsBukkitPlayers())
            Translations.send(player, message);
    }

    /**
     * Rounds still needed to win, after subtracting draws. With BEST_OF and 5 rounds, 5 / 2 + 1 =
     * 3 wins; otherwise the setting is used as given. If the mode drops inventories on death, one
     * round decides the match. Example: BEST_OF 5 with one draw gives max(1, 3) - 1 = 2.
     */
    public int getRoundsToWin() {
        final int settingsRoundsToWin = settings.getRoundsToWin();
        final int winsNeeded = Duels.getConfiguration().getMatchRoundsFormat() == SettingsConfiguration.MatchRoundsFormat.BEST_OF ? settingsRoundsToWin / 2 + 1 : settingsRoundsToWin;
        final int roundsNeeded = !mode.isInventoryDropOnDeath() ? Math.max(drawnRounds, winsNeeded) : 1;
        return Math.max(0, roundsNeeded - drawnRounds);
    }

    public int getRoundsScore(MatchTeam team) {
        return roundsScore.getOrDefault(team, 0);
    }

    /**
     * Sums every other team's round wins; in FFA this counts all opponents together.
     */
    public int getEnemyRoundsScore(MatchTeam team) {
        int score = 0;
        for (Map.Entry<MatchTeam, Integer> entry : roundsScore.entrySet()) {
            if (!entry.getKey().equals(team))
                score += entry.getValue();
        }
        return score;
    }

    public int getEnemyKills(MatchTeam team) {
        int score = 0;
        for (MatchTeam enemy : getOppositeTeams(team)) {
            score += enemy.getKills();
        }
        return score;
    }

    public MatchTeam getWinnerByRoundsScore() {
        MatchTeam team = null;
        int highest = 0;
        for (Map.Entry<MatchTeam, Integer> entry : roundsScore.entrySet()) {
            if (entry.getKey().getConnectedPlayers().size() == 0) continue;
            // Strictly greater: on a tie the first team encountered keeps the lead.
            if (entry.getValue() > highest) {
                highest = entry.getValue();
                team = entry.getKey();
            }
        }
        return team;
    }

    /**
     * Sums the wins of all teams, which equals the number of rounds decided so far, not a maximum.
     */
    public int getMaxRoundsScore() {
        return roundsScore.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Target minus the best team's wins; with 3 rounds to win and a leader on 2 it gives 1.
     * Because getRoundsToWin can shrink with draws, the result can be zero or negative.
     */
    public int getRoundsLeft() {
        int max = 0;
        for (int round : roundsScore.values()) {
            max = Math.max(max, round);
        }

        return getRoundsToWin() - max;
    }

    public void teleportPlayersToArena() throws Exception {
        // In FFA one set of spawns is generated for all connected team players together, and
        // ffaIndex continues across teams, so each player gets a different location.
        final List<Location> ffaSpawnLocations = this.getSettings().isFFA() ? LocationUtil.generateLocations(this.arena.getFreeForAllLocations(), this.getTeamsConnectedPlayers().size()) : null;

        int ffaIndex = 0;
        for (MatchTeam team : this.getTeams()) {
            List<Location> spawnLocations = null;
            if (this.getSettings().isFFA()) {
                spawnLocations = ffaSpawnLocations;
            } else {
                final ArenaTeam arenaTeam = this.getArena().getTeamByColor(team.getColor());
                // Team spawns are generated for every team member, but the index below counts only
                // connected members, so a disconnected member's spot is left empty.
                spawnLocations = LocationUtil.generateLocations(arenaTeam.getSpawnLocations(), team.getPlayers().size());
            }

            int i = 0;
            for (MatchAbstractPlayer player : team.getConnectedPlayers()) {
                final Player bukkit = player.getBukkit();
                final int index = this.getSettings().isFFA() ? ffaIndex++ : i;
                // The modulo wraps the index if fewer locations came back than players, so a
                // player may share a spawn rather than fail.
                Location spawnLocation = spawnLocations.get(index % spawnLocations.size());
                // A null entry from location generation cancels the whole match through start's
                // catch block.
                if (spawnLocation == null) {
                    throw new IllegalArgumentException("§cSpawn location #" + index + " invalid. The match was cancelled.");
                }

                spawnLocation = LocationUtil.roundUpY(spawnLocation); // Prevent to be teleported in a non full block

            	// Teleports to the centre of the block, using a second LocationUtil from the
            	// shared library rather than the imported one.
            	final CompletableFuture<Boolean> teleport = Duels.getScheduler().teleport(bukkit, com.norsavo.phoenixduels.lib.common.utils.utility.LocationUtil.center(spawnLocation));
				// A teleport that has already failed stops the match; a later failure
				// is reported to the player.
				if (teleport.isDone() && !teleport.getNow(Boolean.TRUE)) {
					throw new IllegalArgumentException(Translations.t("match.errors.teleport-to-arena", "%player%", bukkit.getName())[0]);
				}
				teleport.thenAccept(success -> {
					if (!success) {
						Translations.send(bukkit, Translations.t("match.errors.teleport-to-arena", "%player%", bukkit.getName()));
					}
				});

                // The stored spawn is the rounded location, not the centred one used for the
                // teleport.
                player.setSpawnLocation(spawnLocation);

                i++;
            }
        }
    }

    public Set<UUID> getPlayersUniqueId() {
        // Returns the map's live key view, so later joins and removals show through it.
        return playersLookupTable.keySet();
    }

    public MatchEntityCollectorHandler getEntityCollectorHandler() {
        // These three handlers are registered in every constructor run, so these getters always
        // return an instance once construction has succeeded.
        return (MatchEntityCollectorHandler) handlers.get(MatchEntityCollectorHandler.class);
    }

    public MatchSpectatorHandler getSpectatorHandler() {
        return (MatchSpectatorHandler) handlers.get(MatchSpectatorHandler.class);
    }

    public MatchScoreboardHandler getScoreboardHandler() {
        return (MatchScoreboardHandler) handlers.get(MatchScoreboardHandler.class);
    }

    public PhoenixDuels getPlugin() {
        return this.arena.getPlugin();
    }

}
