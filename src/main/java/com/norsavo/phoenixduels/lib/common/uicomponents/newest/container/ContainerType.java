package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container;

/**
 * The shape of a menu's chest: rows of nine slots.
 */
public enum ContainerType {
    CONTAINER_9X1(1),
    CONTAINER_9X2(2),
    CONTAINER_9X3(3),
    CONTAINER_9X4(4),
    CONTAINER_9X5(5),
    CONTAINER_9X6(6);

    private final int rows;

    ContainerType(int rows) {
        this.rows = rows;
    }

    public int getRows() {
        return rows;
    }

    public int getSize() {
        return rows * 9;
    }

    /**
     * The chest with the given number of rows, kept within 1 to 6.
     */
    public static ContainerType fromRows(int rows) {
        // Out-of-range counts are clamped, not rejected: 0 gives CONTAINER_9X1 and 8 gives
        // CONTAINER_9X6. The lookup relies on the constants being declared in row order.
        return values()[Math.max(1, Math.min(6, rows)) - 1];
    }
}
