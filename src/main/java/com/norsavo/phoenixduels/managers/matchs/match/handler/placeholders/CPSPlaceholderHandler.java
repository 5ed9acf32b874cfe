/*
 * Counts how fast each team player in the match is attacking. Left clicks and hits on entities are
 * stored as millisecond timestamps for each player, and the listeners are registered only while
 * the handler is created. Every tick drops timestamps older than one second. On every 20th tick
 * the handler counts each connected player's remaining clicks in that second and writes the count
 * to the player's metadata. Destroying the handler clears all timestamps before it unregisters the
 * listeners.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class CPSPlaceholderHandler extends MatchComponentHandler implements Listener {

    public static String CPS_METADATA_KEY = "custom.variables.cps";
    /**
     * Length in milliseconds of the sliding window: clicks older than this are trimmed and never
     * counted.
     */
    private static final long CPS_TIME_WINDOW = 1000L; // 1 second window

    /**
     * Click times per player UUID, appended in arrival order by both event handlers. A player's
     * entry stays in the map after its list empties, until the handler is disposed.
     */
    private final Map<UUID, List<Long>> clickTimestamps = new HashMap<>();

    /**
     * Counts onTick calls from zero, so metadata is refreshed on ticks 0, 20, 40 and so on, and
     * skipped on ticks 1 to 19.
     */
    private int deltaTicking;

    public CPSPlaceholderHandler(ArenaMatch match) {
        super(match);
    }

    @Override
    protected void onCreate() {
        Duels.getEventBus().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        onDispose();
        Duels.getEventBus().unregisterListener(this);
    }

    @Override
    public void onDispose() {
        clickTimestamps.clear();
    }

    @Override
    protected void onTick() {
        // Trimming runs on every tick rather than only on publish ticks, so no list grows beyond
        // one window of clicks between publishes.
        clearExpiredTimestamps();

        if (deltaTicking % 20 == 0) {
            long currentTime = System.currentTimeMillis();
            for (MatchTeamPlayer player : match.getTeamsConnectedPlayers()) {
                final Player bukkit = player.getBukkit();
                if (bukkit == null) {
                    continue;
                }
                // Players who have never clicked get a throwaway empty list and publish 0.
                // getOrDefault does not store it.
                final List<Long> timestamps = clickTimestamps.getOrDefault(player.getUniqueId(), new ArrayList<>());
                // Example: with currentTime 5000 the cutoff is 4000, so timestamps [3900, 4200,
                // 4800] give a CPS of 2.
                final int cps = (int) timestamps.stream()
                        .filter(timestamp -> timestamp >= currentTime - CPS_TIME_WINDOW)
                        .count();
                player.setMetadata(CPS_METADATA_KEY, cps);
            }
        }

        deltaTicking++;
    }

    private void clearExpiredTimestamps() {
        final long currentTime = System.currentTimeMillis();
        // Only timestamps strictly before the cutoff are removed, so a click exactly one window
        // old survives. This matches the >= test used when counting.
        clickTimestamps.forEach((uuid, timestamps) -> timestamps.removeIf(timestamp -> timestamp < currentTime - CPS_TIME_WINDOW));
    }

    @EventHandler
    public void onPlayerClick(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Right clicks and physical interactions are not counted.
        if (event.getAction() != Action.LEFT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }

        // Clicks from players outside this match, disconnected players and non-team players are
        // ignored.
        if (isEventValid(player)) {
            final List<Long> timestamps = clickTimestamps.getOrDefault(player.getUniqueId(), new ArrayList<>());
            timestamps.add(System.currentTimeMillis());
            // On a player's first click this stores the new list. On later clicks it re-puts the
            // same list that already holds the new timestamp.
            clickTimestamps.put(player.getUniqueId(), timestamps);
        }
    }

    @EventHandler
    public void onPlayerDamageEntity(EntityDamageByEntityEvent event) {
        // A hit on any entity by a player counts as one click, recorded at the time the event
        // arrives.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            if (isEventValid(player)) {
                final List<Long> timestamps = clickTimestamps.getOrDefault(player.getUniqueId(), new ArrayList<>());
                timestamps.add(System.currentTimeMillis());
                clickTimestamps.put(player.getUniqueId(), timestamps);
            }
        }
    }

}
