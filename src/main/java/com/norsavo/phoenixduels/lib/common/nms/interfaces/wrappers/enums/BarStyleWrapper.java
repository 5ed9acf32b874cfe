package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums;

/**
 * How a boss bar is divided: whole, or in 6, 10, 12 or 20 notches.
 */
public enum BarStyleWrapper {
    /**
     * Names must match BarStyle's constants; createBossBar converts them with valueOf.
     */
    SOLID,
    SEGMENTED_6,
    SEGMENTED_10,
    SEGMENTED_12,
    SEGMENTED_20
}
