/*
 * Contract for an arena restore whose completion or failure arrives through a future.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import java.util.concurrent.CompletableFuture;

public interface ArenaSchematic {
    CompletableFuture<Void> paste();
}
