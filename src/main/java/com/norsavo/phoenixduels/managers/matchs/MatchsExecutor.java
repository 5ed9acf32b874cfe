/*
 * Runs every active match each tick and retires finished ones. load registers the match and
 * protection listeners. On Folia it also registers a teleport hook that asks the protection
 * listener whether the destination blocks arena entry, then starts a watcher. Match work goes
 * through the scheduler at each match's region anchor. unload deletes all matches, unregisters the
 * listeners and the hook, stops the watcher and clears the shared player lookup table.
 */
package com.norsavo.phoenixduels.managers.matchs;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.limbo.FoliaTeleportWatcher;
import com.norsavo.phoenixduels.listeners.MatchListener;
import com.norsavo.phoenixduels.listeners.MatchProtectionListener;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.event.Listener;

/**
 * Drives every {@link ArenaMatch} each tick, registers the match and
 * protection listeners, and on Folia installs the teleport watcher.
 */
@Getter
public class MatchsExecutor implements ExecutorLifecycle {

    private final MatchsManager manager;
    private final List<Listener> listeners = new ArrayList<>();
    private FoliaTeleportWatcher teleportWatcher;

    public MatchsExecutor(MatchsManager manager) {
        this.manager = manager;
    }

    // Runs the work on the scheduler at the match anchor, or inline when the match has none.
    private void runInArena(ArenaMatch match, Runnable work) {
        // With no anchor, the work runs synchronously on the calling thread.
        Location anchor = match.getRegionAnchor();

        if (anchor == null) {
            work.run();
            return;
        }

        Duels.getScheduler().execute(anchor, work);
    }

    @Override
    public void load() {
        MatchProtectionListener protectionListener = new MatchProtectionListener(manager);

        listeners.add(new MatchListener(manager));
        listeners.add(protectionListener);

        if (Duels.getScheduler().isFolia()) {
            teleportWatcher = new FoliaTeleportWatcher(PhoenixDuels.getInstance());

            // The hook is keyed by this executor and shares the same protection listener that is
            // registered below.
            FoliaTeleportWatcher.register(this,
                    (player, from, to) -> protectionListener.blocksArenaEntry(player, to));
        }

        for (Listener listener : listeners) {
            Duels.getEventBus().registerListener(listener);
        }

        // The watcher starts only after all listeners are registered.
        if (teleportWatcher != null) {
            teleportWatcher.start();
        }
    }

    @Override
    public void tick() {
        // Locking the match map keeps the iteration and the removals below atomic against other
        // code that also locks it.
        synchronized (manager.getMatchs()) {
            Iterator<ArenaMatch> iterator = manager.getMatchs().values().iterator();

            while (iterator.hasNext()) {
                ArenaMatch match = iterator.next();

                if (match.getState() == MatchState.FINISHED) {
                    // stop may run later on the scheduler, while the match leaves both tables in
                    // this same pass. A FINISHED match is therefore never ticked again, even if
                    // its stop has not run yet.
                    runInArena(match, () -> match.stop(true));
                    manager.getMatchsPerModeLookupTable().remove(match.getMode().getIdentifier(), match);
                    // Removing through the iterator avoids a ConcurrentModificationException on
                    // the map being traversed.
                    iterator.remove();
                    continue;
                }

                runInArena(match, match::tick);
            }
        }
    }

    @Override
    public void unload() {
        // Iterates a copy so that deleteMatch can change the manager's map during the loop.
        for (ArenaMatch match : new ArrayList<>(manager.getMatchs().values())) {
            manager.deleteMatch(match);
        }

        for (Listener listener : listeners) {
            Duels.getEventBus().unregisterListener(listener);
        }
        listeners.clear();

        if (teleportWatcher != null) {
            // The hook is unregistered before the watcher stops. Nulling the field makes a second
            // unload skip this block.
            FoliaTeleportWatcher.unregister(this);

            teleportWatcher.stop();
            teleportWatcher = null;
        }

        // This table is static and shared by all matches. Clearing it keeps player entries from
        // outliving this executor, and the lock is taken on the table itself.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            ArenaMatch.PLAYER_LOOKUP_TABLE.clear();
        }
    }
}
