package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.internal.Key;

/** Editor keys for premium-only sections. */
public final class PremiumEditorKeys {

    /**
     * The key string matches the constant's name.
     */
    public static final Key SETTINGS_REPLAY = Key.of("SETTINGS_REPLAY");
}
