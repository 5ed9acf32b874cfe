/*
 * Tracks the usage state of every physical arena built from one map's virtual arenas, so callers
 * can find, reserve and release instances. Each query first calls syncInstances, which adds a
 * fresh AVAILABLE entry for each arena whose world is loaded and drops entries whose arena
 * vanished or lost its world. Callers move entries between states with the mark methods. An entry
 * that is in use when its arena must go is kept in forRemoval until it is released. Because
 * PhysicalArena equality includes its invalidated flag, invalidate pulls entries out of both
 * collections before flipping the flag, and marks the pool dirty so the next sync rebuilds fresh
 * entries.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.BiDirectionalIndexMap;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.Getter;

public class MapArenasPool {
    private final MapsManager manager;
    private final Map map;
    @Getter
    private final BiDirectionalIndexMap<PhysicalArena, MapArenasPool.InstanceState> instanceStates = new BiDirectionalIndexMap<>();
    /**
     * Arenas that must be dropped once released; their entries stay in instanceStates until
     * markAvailable sees them here.
     */
    private final Set<PhysicalArena> forRemoval = new HashSet<>();

    /**
     * Forces the next syncInstances to rebuild even when the entry count looks consistent.
     */
    private boolean dirty;

    public MapArenasPool(MapsManager manager, Map map) {
        this.manager = manager;
        this.map = map;
    }

    public Set<PhysicalArena> getInstances() {
        syncInstances();
        return instanceStates.keySet();
    }

    public Set<PhysicalArena> getAvailableInstances() {
        syncInstances();
        return instanceStates.getKeysByValue(InstanceState.AVAILABLE);
    }

    public MapArenasPool.InstanceState getInstanceState(VirtualArena arena) {
        syncInstances();
        // The key is built without initialization, which is enough for the lookup because equality
        // uses only the map, the virtual arena and the invalidated flag.
        return instanceStates.getOrDefault(new PhysicalArena(map, arena, false), MapArenasPool.InstanceState.UNKNOWN);
    }

    public int countAvailableInstances() {
        syncInstances();
        return instanceStates.getKeysByValue(InstanceState.AVAILABLE).size();
    }

    /**
     * Rebuilds only when forced or when the count disagrees: with 3 loaded arenas and 1 pending
     * removal, any size other than 4 triggers a rebuild.
     */
    private void syncInstances() {
        long loadedWorlds = map.getArenas().stream().filter(MapArenasPool::hasLoadedWorld).count();
        if (instanceStates.size() != (loadedWorlds + forRemoval.size())) {
            dirty = true;
        }
        if (!dirty) return;

        dirty = false;
        Iterator<PhysicalArena> removalIt = forRemoval.iterator();
        while (removalIt.hasNext()) {
            PhysicalArena removed = removalIt.next();
            // Only pending entries that are invalidated and whose arena is still listed in the map
            // leave forRemoval here.
            if (!map.getArenas().contains(removed.getInstance()) || !removed.isInvalidated()) continue;
            removalIt.remove();
        }

        for (VirtualArena arena : map.getArenas()) {
            // Arena world is not available, skip this arena to be safe
            if (!hasLoadedWorld(arena)) continue;

            PhysicalArena physical = new PhysicalArena(map, arena);
            // A new PhysicalArena is never invalidated, so an invalidated entry for the same arena
            // does not block a fresh one.
            if (instanceStates.containsKey(physical)) continue;
            instanceStates.put(physical, InstanceState.AVAILABLE);
        }

        Set<PhysicalArena> staleAvailable = new HashSet<>();
        // Iterates over a copy so that state changes cannot disturb the loop; removals are applied
        // after it.
        for (java.util.Map.Entry<PhysicalArena, MapArenasPool.InstanceState> entry : new ArrayList<>(instanceStates.entrySet())) {
            if (map.getArenas().contains(entry.getKey().getInstance())
                    && hasLoadedWorld(entry.getKey().getInstance())) continue;

            if (entry.getValue() == InstanceState.AVAILABLE) {
                staleAvailable.add(entry.getKey());
            } else {
                // In-use entries are kept but queued, so the match holding them can finish before
                // markAvailable discards them.
                forRemoval.add(entry.getKey());
            }
        }

        staleAvailable.forEach(instanceStates::remove);
    }

    private static boolean hasLoadedWorld(VirtualArena arena) {
        ArenaLocation reference = arena.getReference();
        return reference != null && reference.getWorldName() != null && reference.getWorld() != null;
    }

    public void clear() {
        instanceStates.clear();
    }

    public void markAvailable(PhysicalArena arena) {
        // Releasing an arena that is queued for removal discards it, and the dirty flag makes the
        // next sync recreate a fresh entry if the arena still exists.
        if (forRemoval.contains(arena)) {
            instanceStates.remove(arena);
            forRemoval.remove(arena);
            dirty = true;
            return;
        }

        instanceStates.put(arena, InstanceState.AVAILABLE);
    }

    public boolean isAvailable(PhysicalArena arena) {
        syncInstances();
        return instanceStates.get(arena) == InstanceState.AVAILABLE;
    }

    public boolean isReserved(PhysicalArena arena) {
        syncInstances();
        return instanceStates.get(arena) == InstanceState.RESERVED;
    }

    public void markReserved(PhysicalArena arena) {
        instanceStates.put(arena, InstanceState.RESERVED);
    }

    public void markBusy(PhysicalArena arena) {
        instanceStates.put(arena, InstanceState.BUSY);
    }

    public void markForRemoval(PhysicalArena arena) {
        // An idle arena can be dropped at once; a reserved or busy one is only queued until it is
        // released.
        if (instanceStates.get(arena) == InstanceState.AVAILABLE) {
            instanceStates.remove(arena);
            forRemoval.remove(arena);
            dirty = true;
            return;
        }

        forRemoval.add(arena);
    }

    public void invalidate() {
        Set<PhysicalArena> toRemove = new HashSet<>();
        for (java.util.Map.Entry<PhysicalArena, MapArenasPool.InstanceState> entry : new ArrayList<>(instanceStates.entrySet())) {
            if (entry.getValue() == InstanceState.RESERVED || entry.getValue() == InstanceState.BUSY
            ) {
                forRemoval.add(entry.getKey());
                toRemove.add(entry.getKey());
                continue;
            }

            toRemove.add(entry.getKey());
        }

        // The invalidated flag feeds hashCode, so each arena is taken out of both hashed
        // collections before the flag changes and re-queued afterwards, keeping later forRemoval
        // lookups from markAvailable working.
        for (PhysicalArena arena : toRemove) {
            instanceStates.remove(arena);
            boolean pending = forRemoval.remove(arena);
            arena.setInvalidated(true);
            if (pending) forRemoval.add(arena);
        }

        dirty = true;
    }

    public enum InstanceState {
        AVAILABLE,
        RESERVED,
        BUSY,
        UNKNOWN
    }
}
