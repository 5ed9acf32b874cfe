package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Places brand-new arenas for maps that opt into auto-generation (Premium
 * edition): a new VirtualArena is added to the Map and saved, booked busy while
 * the template is pasted, and made available once the paste has finished.
 *
 * Eligibility (see {@link #isEligible(Map)}): Premium edition, opt-in per map,
 * a loaded auto-generation world, and a usable engine (WorldEdit schematic
 * backup, or native regen state).
 */
public class AutoArenaGenerator {
    /** Maximum number of rings to search around the world spawn for a free spot. */
    private static final int MAX_SEARCH_RINGS = 64;

    /** Margin (in blocks) added when deriving a spacing from the template footprint. */
    private static final double FOOTPRINT_MARGIN = 16.0D;

    /** Y coordinate used when the world has no existing arena to align with. */
    private static final int DEFAULT_Y = 100;

    private final MapsManager manager;
    /**
     * Concurrent set so the add-as-lock check in generateAsyncIfNeeded is atomic across threads.
     */
    private final Set<String> generatingMapIds = ConcurrentHashMap.newKeySet();

    public AutoArenaGenerator(MapsManager manager) {
        this.manager = manager;
    }

    /**
     * Whether this Map opts into on-demand arena generation, has a loaded
     * auto-generation world AND has a usable engine to paste the blueprint.
     */
    public boolean isEligible(Map map) {
        if(Duels.getEdition() != Edition.PREMIUM) {
            return false;
        }
        if(!map.isAutoGenerationEnabled()) {
            return false;
        }
        // Without a loaded world there is nowhere to place a new arena.
        World world = configuredWorldOrNull(map);
        if(world == null) {
            return false;
        }
        // The WorldEdit engine needs the plugin and an already-loaded clipboard; getNow(null) does
        // not wait for a pending load.
        if(map.getRegenEngine() == RegenEngine.WORLDEDIT) {
            return PhoenixDuels.getInstance().isWorldEditInstalled()
                    && Duels.getBlobManager().getClipboardOrNull(map.getBlobKey()).getNow(null) != null;
        }
        return Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) != null;
    }

    /**
     * If the Map is eligible, places and pastes one new arena for it. Calls for
     * a Map that is already generating are ignored thanks to
     * {@link #generatingMapIds}.
     */
    public void generateAsyncIfNeeded(Map map) {
        if(!isEligible(map)) {
            return;
        }
        // Acts as a per-map lock: a second call while one is running returns at once. Every exit
        // path below must remove the id.
        if(!generatingMapIds.add(map.getIdentifier())) {
            return;
        }

        MapArenasPool pool = manager.getMapPool(map);
        PhysicalArena physicalArena;
        try {
            Location location = findFreeLocation(map);
            VirtualArena instance = new VirtualArena(new ArenaLocation(location.getWorld().getName(),
                    location.getBlockX(), location.getBlockY(), location.getBlockZ()));
            // The arena is saved before the paste; if the paste fails rollback removes it and
            // saves again.
            map.getArenas().add(instance);
            manager.saveMap(map);
            physicalArena = new PhysicalArena(map, instance);
            // Booked up front so no match takes the arena before its
            // template has been pasted.
            pool.markBusy(physicalArena);
        } catch (Exception ex) {
            Duels.getLogger().error("Failed to place a new arena for map \"" + map.getIdentifier() + "\"", ex);
            // Released here because the paste callback that normally clears it will never run.
            generatingMapIds.remove(map.getIdentifier());
            return;
        }

        // The id is cleared before the outcome is handled, so a new generation may start as soon
        // as this one ends.
        manager.pasteTemplate(map, physicalArena).whenComplete((output, ex) -> {
            generatingMapIds.remove(map.getIdentifier());
            if(ex != null) {
                Duels.getLogger().error("Failed to paste a new arena for map \"" + map.getIdentifier() + "\"", ex);
                rollback(map, pool, physicalArena);
                return;
            }
            pool.markAvailable(physicalArena);
        });
    }

    /** Undoes the registration of an arena whose paste failed. */
    private void rollback(Map map, MapArenasPool pool, PhysicalArena physicalArena) {
        // Reverses generateAsyncIfNeeded: drop from the map, persist, and retire from the pool
        // instead of freeing it.
        map.getArenas().remove(physicalArena.getInstance());
        manager.saveMap(map);
        pool.markForRemoval(physicalArena);
    }

    private World configuredWorldOrNull(Map map) {
        String worldName = map.getAutoGenerationWorldName();
        // Blank or whitespace names count as unset; an unloaded world also gives null.
        if(worldName == null || worldName.trim().isEmpty()) {
            return null;
        }
        return Bukkit.getWorld(worldName);
    }

    /**
     * Finds a free location for the new arena in the configured world. The Y
     * height of the first known arena in that world is reused (or
     * {@link #DEFAULT_Y}). The spot itself is the first cell of a square spiral
     * around the world spawn, spaced by the larger of the minimum spacing and
     * the template footprint plus a margin, that keeps the minimum spacing from
     * every known arena in the world.
     */
    private Location findFreeLocation(Map map) {
        World world = configuredWorldOrNull(map);
        if(world == null) {
            throw new IllegalStateException("Auto-generation world \"" + map.getAutoGenerationWorldName() + "\" is not loaded");
        }
        List<int[]> knownPoints = new ArrayList<>();
        Integer knownY = null;
        // Arenas of every registered map are included, so maps sharing a world keep their spacing
        // from each other.
        for(Map other : manager.getRegisteredMaps()) {
            for(VirtualArena arena : other.getArenas()) {
                ArenaLocation reference = arena.getReference();
                // World names are compared case-insensitively.
                if(reference == null || !world.getName().equalsIgnoreCase(reference.getWorldName())) {
                    continue;
                }
                knownPoints.add(new int[]{reference.getX(), reference.getZ()});
                // Only the first matching arena sets the height; later ones at other heights are
                // ignored.
                if(knownY == null) {
                    knownY = reference.getY();
                }
            }
        }
        int y = knownY != null ? knownY : DEFAULT_Y;

        TemplateRegion footprint = map.getTemplate() == null ? null : map.getTemplate().getUniversalRegion();
        // The diagonal is the widest horizontal extent of the template, e.g. 30 by 40 gives 50, so
        // spacing is at least 66 with the margin.
        double diagonal = footprint == null ? 0 : Math.hypot(footprint.getX(), footprint.getZ());
        // The grid step uses the larger value, but the distance check below uses only the
        // configured minimum spacing.
        int spacing = (int) Math.ceil(Math.max(map.getAutoGenerationMinSpacing(), diagonal + FOOTPRINT_MARGIN));

        Location spawn = world.getSpawnLocation();
        int baseX = spawn.getBlockX();
        int baseZ = spawn.getBlockZ();
        // Ring 64 checks 8*64 cells, so the worst case is about 129*129 candidates before giving
        // up.
        for(int ring = 0; ring <= MAX_SEARCH_RINGS; ring++) {
            for(int[] offset : ringOffsets(ring)) {
                int x = baseX + offset[0] * spacing;
                int z = baseZ + offset[1] * spacing;
                if(isFarEnough(x, z, knownPoints, map.getAutoGenerationMinSpacing())) {
                    return new Location(world, x, y, z);
                }
            }
        }

        throw new IllegalStateException("Could not find a free location for a temporary arena in world \""
                + world.getName() + "\" after searching " + MAX_SEARCH_RINGS + " rings");
    }

    private static boolean isFarEnough(int x, int z, List<int[]> knownPoints, int minSpacing) {
        for(int[] point : knownPoints) {
            double dx = x - point[0];
            double dz = z - point[1];
            // Euclidean distance; a point exactly minSpacing away is accepted.
            if(Math.sqrt(dx * dx + dz * dz) < minSpacing) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cell offsets of a square spiral ring ("L-infinity norm" distance from the
     * origin): ring 0 is the spawn cell itself, ring N is the perimeter of
     * the (2N+1)x(2N+1) square.
     */
    private static List<int[]> ringOffsets(int ring) {
        List<int[]> offsets = new ArrayList<>();
        if(ring == 0) {
            offsets.add(new int[]{0, 0});
            return offsets;
        }
        // Top and bottom rows include the corners; the side columns below skip them so no cell
        // appears twice. Ring N has 8N cells, e.g. ring 1 has 8.
        for(int x = -ring; x <= ring; x++) {
            offsets.add(new int[]{x, -ring});
            offsets.add(new int[]{x, ring});
        }
        for(int z = -ring + 1; z <= ring - 1; z++) {
            offsets.add(new int[]{-ring, z});
            offsets.add(new int[]{ring, z});
        }
        return offsets;
    }
}
