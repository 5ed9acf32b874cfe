/*
 * Wraps exactly one of a Mode or a ModeCategory; each factory rejects null, so exactly one field
 * is set and the other is null. Equality and hashing both go by object identity, so they stay
 * consistent with each other.
 */
package com.norsavo.phoenixduels.managers.modes;

import java.util.Objects;

/**
 * One entry of a mode selection: either a {@link Mode} or a
 * {@link ModeCategory}. Equality is identity-based.
 */
public final class ModeSelectionEntry {

    private final Mode mode;
    private final ModeCategory category;

    private ModeSelectionEntry(Mode mode, ModeCategory category) {
        this.mode = mode;
        this.category = category;
    }

    public static ModeSelectionEntry of(Mode mode) {
        return new ModeSelectionEntry(Objects.requireNonNull(mode, "mode"), null);
    }

    public static ModeSelectionEntry of(ModeCategory category) {
        return new ModeSelectionEntry(null, Objects.requireNonNull(category, "category"));
    }

    /**
     * A true result means getMode returns null, and a false result means getCategory returns null.
     */
    public boolean isCategory() {
        return category != null;
    }

    public Mode getMode() {
        return mode;
    }

    public ModeCategory getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModeSelectionEntry)) return false;
        ModeSelectionEntry that = (ModeSelectionEntry) other;
        // References are compared, so two entries that wrap distinct but equal categories are not
        // equal.
        return mode == that.mode && category == that.category;
    }

    @Override
    public int hashCode() {
        // identityHashCode of the unused null field is 0, so only the wrapped object's identity
        // changes the hash.
        return Objects.hash(System.identityHashCode(mode), System.identityHashCode(category));
    }
}
