/*
 * Keeps a player who disconnects during a round held in the match instead of counting them as
 * leaving, then later either puts them back or counts them as gone. hold checks eligibility
 * through canHold, captures a ReconnectSnapshot and stores a ReconnectHold keyed by the player's
 * unique id. While any hold exists the match counts as paused, and the pause time is added up.
 * reconnect schedules teleportBack, which runs restore once the teleport succeeds. tick expires
 * overdue holds, and releaseAll drops every hold. All changes to the holds map happen under one
 * lock, while each hold's atomic state stops racing paths from both succeeding.
 */
package com.norsavo.phoenixduels.managers.matchs.match.reconnect;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchNametagHandler;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds and restores the players of a single match that lost their connection while the match was
 * in a round.
 */
public class MatchReconnectHandler {

    private final ArenaMatch match;
    /**
     * Held players by unique id. An entry lasts from hold until restore, expire or releaseAll
     * removes it. A non-empty map is what isPaused reports.
     */
    private final Map<UUID, ReconnectHold> holds;
    /**
     * Counts every hold granted to a player in this match, including ones that ended in a
     * reconnect. Nothing here lowers it, so canHold can enforce the per-match maximum.
     */
    private final Map<UUID, Integer> reconnectsUsed;

    /**
     * Guards the check-then-act steps over holds, closed and the pause timestamps, so hold,
     * restore, expire and releaseAll cannot interleave.
     */
    private final Object lock;
    /**
     * Only releaseAll(true) sets this. Once set, no new hold is created and pending restores
     * abort.
     */
    private volatile boolean closed;

    /**
     * Is -1 while no pause is running; otherwise it is the time the first of the current holds
     * began.
     */
    private volatile long pauseStartedMillis;
    /**
     * Sum of finished pauses only; getPausedMillis adds the running pause on top.
     */
    private volatile long pausedMillisTotal;

    /**
     * updatePause resets this to 0, so the first tick after a resume does work at once.
     */
    private int tickCounter;

    public MatchReconnectHandler(ArenaMatch match) {
        this.match = match;
        this.holds = new ConcurrentHashMap<>();
        this.reconnectsUsed = new ConcurrentHashMap<>();
        this.lock = new Object();
        this.pauseStartedMillis = -1L;
    }

    public boolean isPaused() {
        return !this.holds.isEmpty();
    }

    public boolean isHeld(UUID uniqueId) {
        return this.holds.containsKey(uniqueId);
    }

    public long getPausedMillis() {
        long pauseStart = this.pauseStartedMillis;
        // For example, with 3000 ms already totalled and a pause started 1500 ms ago, the result
        // is 4500; with no running pause only the total is returned.
        long current = pauseStart < 0L ? 0L : System.currentTimeMillis() - pauseStart;
        return this.pausedMillisTotal + current;
    }

    /**
     * Holds the player until they reconnect or their window expires.
     *
     * @return {@code false} when the player must be counted as leaving instead of being held.
     */
    public boolean hold(Player bukkit, com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer player) {
        // A false result here or below tells the caller to treat the disconnect as an ordinary
        // leave.
        if (!this.canHold(bukkit, player)) {
            return false;
        }

        SettingsConfiguration configuration = Duels.getConfiguration();
        long now = System.currentTimeMillis();
        ReconnectSnapshot snapshot;
        // The snapshot is taken before any state changes, so a failed capture leaves the match and
        // the player untouched.
        try {
            snapshot = ReconnectSnapshot.capture(bukkit);
        } catch (Exception exception) {
            Duels.getLogger().error("Failed to capture the reconnect state of " + bukkit.getName() + " ("
                    + bukkit.getUniqueId() + ") in arena \"" + this.match.getArena().getIdentifier()
                    + "\", counting the disconnect as leaving", exception);
            return false;
        }

        ReconnectHold hold;
        // Re-checks under the lock, because the match may have ended or releaseAll may have closed
        // the handler since canHold ran.
        synchronized (this.lock) {
            if (this.closed || this.match.isEnded() || this.match.isStopped()) {
                return false;
            }

            // The deadline is absolute: with a 30 second window and now = T, the hold expires at T
            // + 30000.
            hold = new ReconnectHold(player, snapshot, now + configuration.getMatchReconnectWindowSeconds() * 1000L);
            this.holds.put(player.getUniqueId(), hold);
            // Counts the hold now, even if the player later reconnects in time.
            this.reconnectsUsed.merge(player.getUniqueId(), 1, Integer::sum);
            player.setDisconnected();

            // Only the first of several overlapping holds starts the pause; later holds join the
            // running one.
            if (this.pauseStartedMillis < 0L) {
                this.pauseStartedMillis = now;
            }
        }

        if (Duels.getEdition() == Edition.PREMIUM) {
            this.match.captureFinalRecap(player, bukkit);
        }

        this.match.getScoreboardHandler().removePlayer(bukkit);

        // A failure to park is only logged; the hold stays in place and the player is still
        // treated as held.
        try {
            player.parkForReconnect(bukkit);
        } catch (Exception exception) {
            Duels.getLogger().error("Failed to return " + bukkit.getName() + " ("
                    + bukkit.getUniqueId() + ") to the pre-match state while holding the reconnect window in arena \""
                    + this.match.getArena().getIdentifier() + "\"", exception);
        }

        Duels.getNametagHandler().removeNametagPreffix(bukkit);
        // The leave event is raised even though the player remains held.
        new MatchPlayerLeaveEvent(this.match, bukkit, false).callEvent();

        this.match.sendMessageToPlayers(Translations.t("match.reconnect.disconnected",
                "%player%", bukkit.getName(), "%time%", configuration.getMatchReconnectWindowSeconds()));
        return true;
    }

    private boolean canHold(Player bukkit, com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer player) {
        SettingsConfiguration configuration = Duels.getConfiguration();
        // A disabled feature, or a window or maximum of zero or less, turns holding off entirely.
        if (!configuration.isMatchReconnectEnabled() || configuration.getMatchReconnectWindowSeconds() <= 0
                || configuration.getMatchReconnectMaxPerMatch() <= 0) {
            return false;
        }

        if (this.closed || !this.match.isStarted() || this.match.isEnded() || this.match.isStopped()) {
            return false;
        }

        MatchState state = this.match.getState();
        // Holds are granted only while a round is starting or in progress.
        if (state != MatchState.ROUND_START && state != MatchState.ROUND_IN_PROGRESS) {
            return false;
        }

        if (!player.isAlive() || player.isDisconnected() || this.match.isSpectating(bukkit)) {
            return false;
        }

        Mode mode = this.match.getMode();
        // Only modes that save inventories and do not drop items on death qualify.
        if (!mode.isInventorySavingRequired() || mode.isInventoryDropOnDeath()) {
            return false;
        }

        int used = this.reconnectsUsed.getOrDefault(player.getUniqueId(), 0);
        if (used >= configuration.getMatchReconnectMaxPerMatch()) {
            return false;
        }

        // Combat-log check: with a 10 second cutoff and last player damage 4 seconds ago, 4000 <
        // 10000 refuses the hold. A negative setting is clamped to 0, which in practice never
        // refuses.
        long cutoffMillis = Math.max(0, configuration.getMatchReconnectCombatLogSeconds()) * 1000L;
        if (System.currentTimeMillis() - player.getLastPlayerDamageMillis() < cutoffMillis) {
            return false;
        }

        // At least one other match player must still be online, or there is nobody left to wait
        // for the return.
        if (!this.hasOtherOnlinePlayer(player.getUniqueId())) {
            return false;
        }

        // Cached player data is needed later by restore; without it the disconnect counts as
        // leaving.
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player.getUniqueId(), false);
        if (data == null) {
            return false;
        }

        // When the last inventory is to be restored, a cached pre-match inventory must exist.
        return !configuration.isMatchRestoreLastInventory() || data.getCachedInventory() != null;
    }

    private boolean hasOtherOnlinePlayer(UUID excluded) {
        for (com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer other : this.match.getTeamsConnectedPlayers()) {
            // When called from tick with null, nobody is excluded, so this asks whether any team
            // player is still online.
            if (!other.getUniqueId().equals(excluded) && other.getBukkit() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Begins the return to the match for a held player.
     */
    public boolean reconnect(Player bukkit) {
        ReconnectHold hold = this.holds.get(bukkit.getUniqueId());
        if (hold == null) {
            return false;
        }

        // beginRestore succeeds only from WAITING. A second join while a restore is running is
        // refused, and a hold already expired or released cannot start one.
        int attempt = hold.beginRestore();
        if (attempt < 0) {
            return false;
        }

        // teleportBack runs on the player's scheduler after a 2-tick delay. The second callback
        // returns the hold to WAITING for this attempt, so it cannot stay stuck in RESTORING.
        Duels.getScheduler().runSync(bukkit,
                () -> this.teleportBack(bukkit, hold, attempt),
                () -> hold.abortRestore(attempt), 2L);
        return true;
    }

    /**
     * Stops progress when the player disconnects before a restore task completes.
     */
    public void handleQuitWhileRestoring(UUID uniqueId) {
        ReconnectHold hold = this.holds.get(uniqueId);
        if (hold != null && hold.getCurrentState() == ReconnectHold.State.RESTORING) {
            // Aborts with the current attempt number, so the hold can expire or start a fresh
            // attempt. The stale task then fails its attempt check.
            hold.abortRestore(hold.getAttempt().get());
        }
    }

    private void teleportBack(Player bukkit, ReconnectHold hold, int attempt) {
        // Aborting puts the hold back in WAITING, so tick can still expire it.
        if (!bukkit.isOnline() || this.closed || this.match.isEnded() || this.match.isStopped()) {
            hold.abortRestore(attempt);
            return;
        }

        // The location is cloned so the teleport cannot alter the stored snapshot.
        Location originalLocation = hold.getSnapshot().getLocation().clone();
        Duels.getScheduler().teleport(bukkit, originalLocation).whenComplete((success, throwable) -> {
            // A thrown error or a non-true result both abort; only a thrown error is logged.
            if (throwable != null || !Boolean.TRUE.equals(success)) {
                if (throwable != null) {
                    Duels.getLogger().error("Failed to teleport " + bukkit.getName() + " ("
                            + bukkit.getUniqueId() + ") back into arena \"" + this.match.getArena().getIdentifier()
                            + "\"", throwable);
                }
                hold.abortRestore(attempt);
                return;
            }

            // restore runs on the player's scheduler once the teleport has completed.
            Duels.getScheduler().execute(bukkit, () -> this.restore(bukkit, hold, attempt));
        });
    }

    private void restore(Player bukkit, ReconnectHold hold, int attempt) {
        com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer player = hold.getPlayer();
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player.getUniqueId(), false);
        if (data == null) {
            Duels.getLogger().warn("Player data of " + bukkit.getName() + " (" + bukkit.getUniqueId()
                    + ") was not cached on reconnect in arena \"" + this.match.getArena().getIdentifier()
                    + "\", keeping them out of the match");
            // The hold goes back to WAITING, so the player stays outside the match until another
            // join or expiry.
            hold.abortRestore(attempt);
            return;
        }

        boolean resumed;
        synchronized (this.lock) {
            // Re-checks under the lock so an expire or releaseAll on another thread cannot
            // interleave with the restore.
            if (!bukkit.isOnline() || this.closed || this.match.isEnded() || this.match.isStopped()) {
                hold.abortRestore(attempt);
                return;
            }
            // Fails when a newer attempt started, or when the hold was aborted or marked left. In
            // that case the other path owns the hold and nothing is done here.
            if (!hold.completeRestore(attempt)) {
                return;
            }

            // Whatever the player carries on rejoin is cached as their saved inventory and effects
            // before the snapshot overwrites it.
            data.cacheInventory(bukkit);
            data.cachePotionEffects(bukkit);
            hold.getSnapshot().apply(bukkit);
            player.markReconnected();
            this.holds.remove(player.getUniqueId());

            // True only when this was the last hold, which ends the pause.
            resumed = this.updatePause();
        }

        // Saving and view updates run outside the lock.
        Duels.getPlayersManager().saveAfterInventoryChange(bukkit, data);
        this.rejoinMatchViews(bukkit, player);

        this.match.sendMessageToPlayers(Translations.t("match.reconnect.reconnected",
                "%player%", bukkit.getName()));
        if (resumed) {
            this.onResume();
        }
    }

    private void rejoinMatchViews(Player bukkit, com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer player) {
        // The scoreboard step may run later on another scheduler, so it re-checks that the player
        // is online and the match is not stopped.
        Runnable addBoard = () -> {
            if (bukkit.isOnline() && !this.match.isStopped()) {
                this.match.getScoreboardHandler().addPlayer(bukkit);
            }
        };
        Location anchor = this.match.getRegionAnchor();
        // Without a region anchor the scoreboard is added inline; otherwise it is added on the
        // anchor's scheduler.
        if (anchor == null) {
            addBoard.run();
        } else {
            Duels.getScheduler().execute(anchor, addBoard);
        }

        if (this.match.getHandlers().containsKey(MatchNametagHandler.class)) {
            MatchTeam team = player.getTeam();
            // FFA matches pass no name colour; team matches use the team's chat colour.
            ChatColor nameColor = this.match.getSettings().isFFA() ? null : team.getColor().getChatColor();
            Duels.getNametagHandler().setNametagPreffix(this.match, bukkit,
                    team.getColor().name(), team.getDisplayName(), nameColor);
        }

        List<Player> members = new ArrayList<>(this.match.getTeamsBukkitPlayers());
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(bukkit)) {
                continue;
            }

            // The rejoined player is shown only match players who are not ghosts; everyone else
            // online is hidden from them.
            if (!this.match.getPlayersUniqueId().contains(target.getUniqueId())) {
                bukkit.hidePlayer(PhoenixDuels.getInstance().getOriginal(), target);
                continue;
            }

            if (!Duels.getGhostHandler().isGhost(target)) {
                bukkit.showPlayer(PhoenixDuels.getInstance().getOriginal(), target);
            }
        }

        for (Player member : members) {
            if (member.equals(bukkit)) {
                continue;
            }
            // Each team member reveals the rejoined player on that member's own scheduler,
            // checking first that both are still online.
            Duels.getScheduler().execute(member, () -> {
                if (member.isOnline() && bukkit.isOnline()) {
                    member.showPlayer(PhoenixDuels.getInstance().getOriginal(), bukkit);
                }
            });
        }
    }

    /**
     * Called from the match task; only every 20th call does any work.
     */
    public void tick() {
        // The counter is checked before it is incremented, so calls 0, 20, 40 and so on do the
        // work.
        if (this.tickCounter++ % 20 != 0) {
            return;
        }

        long now = System.currentTimeMillis();
        boolean anyoneOnline = this.hasOtherOnlinePlayer(null);
        ReconnectHold shown = null;

        for (ReconnectHold hold : new ArrayList<>(this.holds.values())) {
            // Only WAITING holds expire, at the deadline or once no team player is online; a hold
            // in RESTORING is left alone but can still be shown.
            if (hold.getCurrentState() == ReconnectHold.State.WAITING
                    && (!anyoneOnline || now >= hold.getDeadlineMillis())) {
                this.expire(hold);
                continue;
            }

            // The action bar shows the hold with the earliest deadline.
            if (shown == null || hold.getDeadlineMillis() < shown.getDeadlineMillis()) {
                shown = hold;
            }
        }

        if (shown != null) {
            match.sendActionBarToPlayers(Translations.t("match.reconnect.waiting",
                    "%player%", shown.getPlayer().getName(),
                    "%time%", shown.getSecondsLeft(now))[0]);
        }
    }

    private void expire(ReconnectHold hold) {
        boolean resumed;
        synchronized (this.lock) {
            // Does nothing if a restore has started or another path already ended the hold.
            if (!hold.markLeftIfWaiting()) {
                return;
            }
            this.holds.remove(hold.getPlayer().getUniqueId());
            this.finishAsLeft(hold);
            resumed = this.updatePause();
        }

        this.match.sendMessageToPlayers(Translations.t("match.others.player-left",
                "%player%", hold.getPlayer().getName()));
        if (resumed) {
            this.onResume();
        }
        // A winner is checked because the expired player's team may now have nobody left.
        if (!this.match.isEnded()) {
            this.match.checkForWinnerTeam();
        }
    }

    /**
     * Permanently counts all remaining held players as leaving.
     */
    public void releaseAll(boolean close) {
        // A non-closing call with no holds does nothing. A closing call always marks the handler
        // closed.
        if (!close && this.holds.isEmpty()) {
            return;
        }

        List<String> left = new ArrayList<>();
        synchronized (this.lock) {
            if (close) {
                this.closed = true;
            }

            for (ReconnectHold hold : new ArrayList<>(this.holds.values())) {
                // markLeft also takes holds in RESTORING, so their in-flight restore fails its
                // completeRestore check.
                if (hold.markLeft()) {
                    this.finishAsLeft(hold);
                    left.add(hold.getPlayer().getName());
                }
            }
            this.holds.clear();
            // The return value is ignored, so releasing sends no resume message.
            this.updatePause();
        }

        for (String name : left) {
            this.match.sendMessageToPlayers(Translations.t("match.others.player-left", "%player%", name));
        }
    }

    private void finishAsLeft(ReconnectHold hold) {
        UUID uniqueId = hold.getPlayer().getUniqueId();
        // The shared lookup table is locked on its own monitor while the player's entry is
        // removed.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            ArenaMatch.PLAYER_LOOKUP_TABLE.remove(uniqueId);
        }

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(uniqueId, false);
        // With neither a cached inventory nor cached effects there is nothing to clear, and the
        // database write is skipped.
        if (data == null || data.getCachedInventory() == null && data.getCachedPotionEffects() == null) {
            return;
        }

        data.unsafeSetCachedInventory(null);
        data.unsafeSetCachedPotionEffects(null);
        data.getPlayerHolder().unmarkDirty();
        // The cleared model is saved asynchronously; a failure is only logged and does not undo
        // the in-memory clear.
        Duels.getPlayersManager().getPlayerRepository()
                .updateLater(data.getPlayerHolder().getDatabaseModel())
                .whenComplete((output, throwable) -> {
                    if (throwable != null) {
                        Duels.getLogger().error("Failed to clear the saved pre-match inventory of "
                                + hold.getPlayer().getName() + " (" + uniqueId
                                + ") after the reconnect window", throwable);
                    }
                });
    }

    private boolean updatePause() {
        // Only the call that empties the map closes the pause. For example, a pause begun at T and
        // ended at T + 5000 adds 5000 to the total.
        if (this.holds.isEmpty() && this.pauseStartedMillis >= 0L) {
            this.pausedMillisTotal += System.currentTimeMillis() - this.pauseStartedMillis;
            this.pauseStartedMillis = -1L;
            this.tickCounter = 0;
            return true;
        }
        return false;
    }

    private void onResume() {
        if (this.match.isEnded() || this.match.isStopped()) {
            return;
        }

        // Replaces the waiting text in the action bar with a bare colour code, which clears it.
        this.match.sendActionBarToPlayers("§a");
        this.match.sendMessageToPlayers(Translations.t("match.reconnect.resumed"));
    }
}
