package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers;

import java.util.Locale;

/**
 * Ready-made modifiers for editable values. A modifier turns a new value into the one stored,
 * or refuses it with an {@link IllegalArgumentException} whose message is shown to the player.
 */
public final class ObjectModifiers {

    /** Negative numbers become 0. */
    public static final Modifier<Number> POSITIVE_NUMBER = GREATHER_THEN(0);

    /** Numbers below 1 become 1. */
    public static final Modifier<Number> GREATHER_THEN_ONE = GREATHER_THEN(1);

    /**
     * An identifier: trimmed, lower case, spaces as underscores, and only letters, digits,
     * underscores and dashes kept.
     */
    public static final Modifier<String> ID_NORMALIZER = value -> value == null ? null
            : value.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replaceAll("[^a-z0-9_-]", "");

    private ObjectModifiers() {
    }

    /**
     * Numbers below the minimum become the minimum.
     */
    public static Modifier<Number> GREATHER_THEN(int minimum) {
        // With Double.MAX_VALUE as the maximum nothing is ever lowered, so only the minimum
        // applies.
        return CLAMP(minimum, Double.MAX_VALUE);
    }

    /**
     * Numbers are kept between minimum and maximum, both included.
     */
    public static Modifier<Number> CLAMP(double minimum, double maximum) {
        return value -> {
            // A null value is passed through rather than replaced by a bound.
            if (value == null) {
                return null;
            }
            // NaN compares false both ways, so it is returned unchanged.
            if (value.doubleValue() < minimum) {
                return sameKind(value, minimum);
            }
            if (value.doubleValue() > maximum) {
                return sameKind(value, maximum);
            }
            return value;
        };
    }

    /**
     * The bound as the same kind of number as the value it replaces.
     */
    private static Number sameKind(Number value, double bound) {
        // Keeps the value's own number type, so a stored Integer stays an Integer. The bound is
        // first held inside the int range, e.g. 1e12 becomes 2147483647.
        if (value instanceof Integer) {
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, bound));
        }
        if (value instanceof Long) {
            return (long) bound;
        }
        if (value instanceof Float) {
            return (float) bound;
        }
        // Doubles, and any other Number such as Short or Byte, get the bound as a Double.
        return bound;
    }

    /**
     * Turns a new value into the one to store.
     */
    @FunctionalInterface
    public interface Modifier<T> {
        T process(T value);
    }
}
