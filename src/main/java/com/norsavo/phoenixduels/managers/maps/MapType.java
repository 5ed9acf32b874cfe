/*
 * Enumerates the two map type constants, FREE_MODE and GRID_MODE.
 */
package com.norsavo.phoenixduels.managers.maps;

public enum MapType {
    FREE_MODE,
    GRID_MODE
}
