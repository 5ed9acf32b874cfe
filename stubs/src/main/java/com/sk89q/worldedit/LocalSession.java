// Stand-in for WorldEdit's LocalSession: an actor's WorldEdit state, here the region selection per world.
package com.sk89q.worldedit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private final Map<String, Region> selections = new ConcurrentHashMap<>();

    /**
     * @throws IncompleteRegionException when nothing is selected in that world
     */
    public Region getSelection(World world) throws IncompleteRegionException {
        // Always throws, unlike WorldEdit: nothing fills selections.
        Region region = selections.get(world.getName());
        if (region == null)
            throw new IncompleteRegionException();
        return region;
    }
}
