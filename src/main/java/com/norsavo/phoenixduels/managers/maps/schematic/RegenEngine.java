/*
 * Regeneration engine choices; INTERNAL is the engine named by the block-diff error messages.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

public enum RegenEngine {
    INTERNAL,
    WORLDEDIT
}
