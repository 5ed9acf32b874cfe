/*
 * Runs a delayed "match found" phase between a queue pairing and match start. announce reserves
 * the arena, records the teams as UUIDs plus names, shows a title and optional sound, then
 * schedules finish after the configured delay. finish resolves the players again; if any is
 * offline or busy it frees the arena and cancels, otherwise it passes fresh Player lists to the
 * start callback. On a start failure it frees the arena and sends the profiles back through
 * keepQueued, where a repeat failure removes them from the queue. isEnabled decides whether this
 * phase is used at all.
 */
package com.norsavo.phoenixduels.managers.matchs.matchmaker;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.registry.sound.CustomSound;
import com.norsavo.phoenixduels.registry.sound.SoundProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Shared premium countdown shown after a queue pairing has been selected and before the match starts.
 */
public final class QueueMatchFoundNotice {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private QueueMatchFoundNotice() {
    }

    /**
     * True only when premium, the feature flag is set and the delay is positive; a delay of 0
     * seconds disables it.
     */
    public static boolean isEnabled() {
        SettingsConfiguration configuration = Duels.getConfiguration();
        return Duels.isPremium()
                && configuration.isMatchQueueMatchFoundEnabled()
                && configuration.getMatchQueueMatchFoundDelaySeconds() > 0;
    }

    public static void announce(
            PhysicalArena arena,
            List<List<Player>> players,
            Collection<ProfileQueueData> queued,
            Consumer<List<List<Player>>> start
    ) {
        MapArenasPool pool = Duels.getMapsManager().getMapPool(arena.getParent());
        // Reserved at once so other pairings cannot take the arena during the countdown; every
        // failure path in finish releases it again.
        pool.markReserved(arena);
        List<List<UUID>> teams = new ArrayList<>();
        Map<UUID, String> names = new HashMap<>();
        List<Player> everyone = new ArrayList<>();
        // Keeps UUIDs rather than Player objects because players are looked up again after the
        // delay; names are kept so a player who has gone offline can still be named in the cancel
        // message.
        for (List<Player> team : players) {
            List<UUID> ids = new ArrayList<>();
            for (Player player : team) {
                ids.add(player.getUniqueId());
                names.put(player.getUniqueId(), player.getName());
                everyone.add(player);
            }
            teams.add(ids);
        }

        SettingsConfiguration configuration = Duels.getConfiguration();
        // Seconds to server ticks at 20 per second, e.g. 3 s gives 60 ticks.
        int delayTicks = configuration.getMatchQueueMatchFoundDelaySeconds() * 20;
        // Fades in over 5 ticks, stays for delay+20 ticks and fades out over 5, so the title lasts
        // a second past the scheduled finish.
        Utilities.getNMSFactory().sendTitlePacket(
                everyone,
                Translations.t("queue.match-found.title")[0],
                Translations.t("queue.match-found.subtitle")[0],
                5,
                delayTicks + 20,
                5
        );
        CustomSound sound = configuration.getMatchQueueMatchFoundSound();
        // No sound when it is null, blank or named "none" in any letter case.
        if (sound != null && sound.getName() != null && !sound.getName().trim().isEmpty() && !"none".equalsIgnoreCase(sound.getName())) {
            new SoundProducer(Collections.singletonMap(0, Collections.singletonList(sound))).play(everyone, 0);
        }

        // Copied so that later changes to the caller's collection do not change what finish
        // requeues.
        List<ProfileQueueData> matched = new ArrayList<>(queued);
        Duels.getScheduler().runSync(() -> finish(pool, arena, teams, names, matched, start), delayTicks);
    }

    private static void finish(
            MapArenasPool pool,
            PhysicalArena arena,
            List<List<UUID>> teams,
            Map<UUID, String> names,
            List<ProfileQueueData> matched,
            Consumer<List<List<Player>>> start
    ) {
        List<List<Player>> fresh = new ArrayList<>();
        List<Player> available = new ArrayList<>();
        String missing = null;
        for (List<UUID> team : teams) {
            List<Player> members = new ArrayList<>();
            for (UUID id : team) {
                Player player = Bukkit.getPlayer(id);
                // A player counts only if online and neither in a match nor queued elsewhere.
                if (player != null && player.isOnline() && !isBusy(player)) {
                    members.add(player);
                    available.add(player);
                } else if (missing == null) {
                    missing = names.get(id);
                }
            }
            fresh.add(members);
        }
        // One missing player cancels the whole pairing; this path notifies the others and does not
        // requeue anyone.
        if (missing != null) {
            release(pool, arena);
            for (Player player : available)
                Translations.send(player, Translations.t("queue.match-found.cancelled", "%player%", missing));
            return;
        }
        try {
            start.accept(fresh);
        } catch (IllegalArgumentException | IllegalStateException e) {
            release(pool, arena);
            available.forEach(player -> player.sendMessage("§c" + e.getMessage()));
            keepQueued(matched);
        } catch (Exception e) {
            release(pool, arena);
            available.forEach(player -> player.sendMessage("§c" + e.getMessage()));
            Duels.getLogger().error("Failed to start queue match on arena " + arena.getIdentifier(), e);
            keepQueued(matched);
        }
    }

    // Keep profiles queued and make repeated backend failures remove them from the queue.
    private static void keepQueued(List<ProfileQueueData> matched) {
        MatchsManager manager = Duels.getMatchsManager();
        List<ProfileQueueData> requeued = new ArrayList<>();
        for (ProfileQueueData data : matched) {
            MatchProfile profile = data.getProfile();
            // Profiles still marked as queued are kept as they are; the rest are put back, and
            // only those now in the queue go on to keepQueuedAfterFailedStart, which removes a
            // profile once recordFailedStart exceeds 1.
            if (profile.isMarkedAsQueued() || requeue(manager, profile))
                requeued.add(data);
        }

        QueueMatchmaker.keepQueuedAfterFailedStart(manager, requeued);
    }

    // Restore only what a failed pairing removed and drop profiles that can no longer be queued.
    private static boolean requeue(MatchsManager manager, MatchProfile profile) {
        try {
            // A false result or an exception falls through to the removal below.
            if (manager.addProfileToQueue(profile)) return true;
        } catch (RuntimeException e) {
            Duels.getLogger().warn("Could not put queue profile " + profile.getLeaderUniqueId()
                    + " back in the queue after a failed start: " + e.getMessage());
        }
        // Clears the failed-start count and tells the profile it was unqueued, so a later queue
        // join starts from zero.
        if (profile.isMarkedAsQueued()) manager.removeProfileFromQueue(profile, true);
        profile.clearFailedStarts();
        profile.sendMessage(Translations.t("match.errors.start-failed-unqueued"));
        return false;
    }

    private static boolean isBusy(Player player) {
        // The lookup table is shared with running matches, so it is read under its own lock; the
        // queue check comes after.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            if (ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(player.getUniqueId())) return true;
        }
        return Duels.getMatchsManager().isInQueue(player);
    }

    private static void release(MapArenasPool pool, PhysicalArena arena) {
        // Only a reserved arena is switched back to available; an arena in any other state is left
        // alone.
        if (pool.isReserved(arena))
            pool.markAvailable(arena);
    }
}
