/*
 * Ties matchmaking to the executor lifecycle. load registers a queue listener on the event bus.
 * tick runs processMatchmaking on every queue held by the manager, on a cadence set by a call
 * counter. unload removes each queued profile through the manager, empties the queue map and drops
 * the listeners.
 */
package com.norsavo.phoenixduels.managers.matchs;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.listeners.QueueListener;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Drives the periodic matchmaking work and registers the queue listener.
 * Queues are processed once every 20 ticks ({@code delta % 20 == 0}).
 */
@Getter
public class MatchmakingExecutor implements ExecutorLifecycle {

    private final MatchsManager manager;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Counts tick calls and starts at 0, so the very first tick processes the queues. It is
     * incremented after the check. Past the int maximum it wraps negative, and zero remainders
     * still recur every 20 calls, but at a shifted phase.
     */
    private int delta;

    public MatchmakingExecutor(MatchsManager manager) {
        this.manager = manager;
    }

    @Override
    public void load() {
        listeners.add(new QueueListener(manager));

        for (Listener listener : listeners) {
            Duels.getEventBus().registerListener(listener);
        }
    }

    @Override
    public void tick() {
        if (delta % 20 == 0) {
            for (Map.Entry<QueueOptions, QueueMatchmaker<? extends ProfileQueueData>> entry : manager.getQueues().entrySet()) {
                QueueMatchmaker<? extends ProfileQueueData> queue = entry.getValue();
                queue.processMatchmaking();
            }
        }

        delta++;
    }

    @Override
    public void unload() {
        // Iterating copies keeps both loops independent of any changes removeProfileFromQueue
        // makes to the queue map or the queued profiles.
        for (QueueMatchmaker<? extends ProfileQueueData> matchmaker : new ArrayList<>(manager.getQueues().values())) {
            for (ProfileQueueData data : new ArrayList<>(matchmaker.getQueuedProfiles())) {
                manager.removeProfileFromQueue(data.getProfile(), true);
            }
        }

        // Cleared only after every profile has gone through the manager's removal.
        manager.getQueues().clear();

        for (Listener listener : listeners) {
            HandlerList.unregisterAll(listener);
        }
        // load adds a fresh QueueListener each time, so clearing here keeps a later load from
        // registering old listeners again.
        listeners.clear();
    }
}
