package com.norsavo.phoenixduels.sdk.utilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Values computed once under a key and kept for the rest of the run.
 */
public final class Cache {
    /**
     * Entries are never removed, so a key keeps its first value until the JVM stops.
     */
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private Cache() {
    }

    /**
     * The value under the key; the first call computes it with the supplier.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fetch(String key, Supplier<T> supplier) {
        // A supplier that returns null stores nothing, so the next call computes again. Asking for
        // one key with two types fails with ClassCastException at the caller.
        return (T) VALUES.computeIfAbsent(key, ignored -> supplier.get());
    }
}
