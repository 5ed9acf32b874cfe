package com.norsavo.phoenixduels.addons.boxing;

import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;

/**
 * An add-on under the main class that the official paid Boxing add-on has, for the gate's test.
 */
public class BoxingAddon extends Addon {
    static {
        // Tells the gate's test that the class was initialised.
        System.setProperty("test.boxing.initialised", "true");
    }
}
