package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Location;

/**
 * An admin's hold on the arena they created last: the map, the new arena, where it was pasted and
 * what stood there before, so {@link MapsManager#undoLastArenaCreation} can take it back. The hold
 * expires a while after {@link #createdAt}.
 */
class PendingArenaUndo {
    final Map map;
    final VirtualArena instance;
    final Location location;
    final Snapshot beforeSnapshot;
    final long createdAt;

    /**
     * @param snapshot one of the maps manager's snapshots: an object with a
     *                 {@code restore(Region, Location, Runnable)} method (its type is private to
     *                 {@link MapsManager}, so the method is found by name)
     */
    PendingArenaUndo(Map map, VirtualArena instance, Location location, Object snapshot) {
        this.map = map;
        this.instance = instance;
        this.location = location;
        // Resolved now, so an object without the method fails here with IllegalArgumentException
        // rather than at undo time.
        this.beforeSnapshot = restorer(snapshot);
        // Wall-clock milliseconds, so compare this with System.currentTimeMillis().
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Puts back the blocks that stood in the region before the arena was pasted, then runs whenDone.
     */
    interface Snapshot {
        void restore(Region region, Location location, Runnable whenDone);
    }

    private static Snapshot restorer(Object snapshot) {
        Method restore;
        try {
            restore = snapshot.getClass().getMethod("restore", Region.class, Location.class, Runnable.class);
            // Needed because the declaring class is private: without this, calling even its public
            // method through reflection is refused.
            restore.setAccessible(true);
        } catch (NoSuchMethodException ex) {
            throw new IllegalArgumentException("Not an arena snapshot: " + snapshot.getClass().getName(), ex);
        }
        return (region, location, whenDone) -> {
            try {
                restore.invoke(snapshot, region, location, whenDone);
            } catch (InvocationTargetException ex) {
                // The restore method's own unchecked exception reaches the caller unchanged;
                // anything else is wrapped in IllegalStateException.
                if (ex.getCause() instanceof RuntimeException)
                    throw (RuntimeException) ex.getCause();
                throw new IllegalStateException(ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        };
    }
}
