package com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination;

/**
 * How a paginated list lays out its page.
 */
public final class PaginationSettings {

    /**
     * Only holds the nested enum and is never instantiated.
     */
    private PaginationSettings() {
    }

    /**
     * Where the items of a page that does not fill its slots go: from the first slot on (LEFT),
     * or centred in each row of slots (CENTER).
     */
    public enum ItemsAlign {
        LEFT,
        CENTER
    }
}
