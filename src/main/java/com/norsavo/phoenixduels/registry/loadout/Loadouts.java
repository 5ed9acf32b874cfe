/*
 * Constant keys naming loadout kinds; the two built-in loadouts shown here return one of these
 * from getKey and use the same text as their type name.
 */
package com.norsavo.phoenixduels.registry.loadout;

import com.norsavo.phoenixduels.internal.Key;

public class Loadouts {
    public static final Key PLAYER_INVENTORY = Key.of("PLAYER_INVENTORY");

    /**
     * Premade loadout referencing a shared {@link com.norsavo.phoenixduels.managers.kits.Kit}.
     */
    public static final Key PREMADE_KIT = Key.of("PREMADE_KIT");

    public static final Key PLAYER_KIT = Key.of("PLAYER_KIT");
}
