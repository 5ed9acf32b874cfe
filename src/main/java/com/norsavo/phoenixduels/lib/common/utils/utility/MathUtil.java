package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class MathUtil {

    private MathUtil() {
    }

    /** A random whole number from min to max, both included. */
    public static int random(int min, int max) {
        // The upper bound of nextInt is exclusive, hence max + 1. min above max throws, and max
        // must be below Integer.MAX_VALUE.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /** A random element of the list; throws on an empty list. */
    public static <T> T random(List<T> list) {
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /**
     * Assumes min <= max; otherwise min is always returned.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
