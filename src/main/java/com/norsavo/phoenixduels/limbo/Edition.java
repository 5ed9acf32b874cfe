package com.norsavo.phoenixduels.limbo;

/**
 * The build the plug-in runs as: the free edition (PhoenixDuelsLite) or Premium (PhoenixDuels).
 */
public enum Edition {
    LITE,
    PREMIUM
}
