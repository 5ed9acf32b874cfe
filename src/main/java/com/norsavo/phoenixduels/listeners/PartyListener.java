/*
 * Turns a party member's disconnect into a party action: a leader's quit disbands the party and a
 * member's quit removes them, each only when its config switch is on. With a positive grace period
 * the action is delayed by a scheduled task kept in pendingDisconnects, and a rejoin cancels that
 * task. cancelAll cancels every pending task at once.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PartyListener implements Listener {

    private final PartyManager manager;
    /**
     * Keyed by player UUID, so each player has at most one delayed disconnect. A new quit cancels
     * the earlier task before storing its own.
     */
    private final Map<UUID, Task> pendingDisconnects = new HashMap<>();

    public PartyListener(PartyManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        boolean disbandOnLeader = Duels.getConfiguration().isPartyDisbandOnLeaderDisconnect();
        boolean removeOnDisconnect = Duels.getConfiguration().isPartyRemoveOnDisconnect();
        // Returns early when neither action is enabled, so no party lookup is done.
        if (!disbandOnLeader && !removeOnDisconnect) return;

        PartyImpl party = manager.getPartyOrNull(playerId);
        if (party == null) return;

        boolean isLeader = playerId.equals(party.getLeaderUniqueId());
        // The disband switch governs leaders and the remove switch governs members. For example, a
        // member quitting with remove off and disband on changes nothing.
        if (isLeader ? !disbandOnLeader : !removeOnDisconnect) return;

        Participant participant = party.getParticipant(playerId);
        // Participants who have not accepted their invite are ignored.
        if (participant == null || !participant.isAccepted()) return;

        int gracePeriod = Duels.getConfiguration().getPartyDisconnectGracePeriod();
        if (gracePeriod <= 0) {
            applyDisconnect(party, playerId, isLeader);
            return;
        }

        cancelPending(playerId);
        // The delay is the grace value times 20 ticks, so a grace of 5 schedules the task 100
        // ticks later.
        pendingDisconnects.put(playerId,
                Duels.getScheduler().runSync(() -> {
                    pendingDisconnects.remove(playerId);

                    // Skips if the player is back online, the party was disbanded, or the player
                    // now maps to a different party. Leadership is checked again because it may
                    // have moved during the delay.
                    if (Bukkit.getPlayer(playerId) != null) return;
                    if (party.isDisbanded() || manager.getPartyOrNull(playerId) != party) return;

                    applyDisconnect(party, playerId, playerId.equals(party.getLeaderUniqueId()));
                }, gracePeriod * 20L));
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        cancelPending(event.getPlayer().getUniqueId());
    }

    public void cancelAll() {
        for (Task task : pendingDisconnects.values()) task.cancel();
        pendingDisconnects.clear();
    }

    private void cancelPending(UUID playerId) {
        Task t = pendingDisconnects.remove(playerId);
        if (t != null) t.cancel();
    }

    private void applyDisconnect(PartyImpl party, UUID playerId, boolean isLeader) {
        // The switch is read again because the delayed call runs after the quit-time check.
        boolean enabled = isLeader
                ? Duels.getConfiguration().isPartyDisbandOnLeaderDisconnect()
                : Duels.getConfiguration().isPartyRemoveOnDisconnect();

        if (!enabled) return;

        if (isLeader) PartiesFacade.disbandOnLeaderDisconnect(party);
        else PartiesFacade.removeOnDisconnect(party, playerId);
    }
}
