package com.norsavo.phoenixduels.lib.common.services.services.hologram;

import java.util.ArrayList;
import java.util.List;

/**
 * The holograms the plug-in has up; those still there when the services stop are despawned.
 */
public class HologramService {
    private final List<Hologram> holograms = new ArrayList<>();

    /**
     * The same hologram can be added twice; removeHologram then takes out only one entry.
     */
    public synchronized void addHologram(Hologram hologram) {
        holograms.add(hologram);
    }

    public synchronized void removeHologram(Hologram hologram) {
        holograms.remove(hologram);
    }

    public synchronized void despawnAll() {
        for (Hologram hologram : holograms)
            hologram.despawn();
        // Holograms spawned again later must be added again to be despawned.
        holograms.clear();
    }
}
