package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums;

/**
 * The colours of a boss bar.
 */
public enum BarColorWrapper {
    /**
     * Names must match BarColor's constants; createBossBar converts them with valueOf.
     */
    PINK,
    BLUE,
    RED,
    GREEN,
    YELLOW,
    PURPLE,
    WHITE
}
