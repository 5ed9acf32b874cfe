package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.internal.Key;

/**
 * Keys of the official PhoenixDuels add-ons.
 */
public final class Addons {
    /**
     * Keys are built from fixed upper-case names, so each constant has the same name as its field.
     */
    public static final Key PLAYER_KITS = Key.of("PLAYER_KITS");
    public static final Key ELO_RANKS = Key.of("ELO_RANKS");
}
