/*
 * Keeps two HashMaps in step. One maps each key to its value, and the other maps each value to the
 * set of keys that currently hold it. Only put, remove and clear change them, and each updates
 * both, so a value has a key set exactly while some key maps to it.
 */
package com.norsavo.phoenixduels.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map that also indexes its keys by value, so every key holding one value is found without a
 * scan. The views it returns are read-only.
 */
public class BiDirectionalIndexMap<K, V> {
    private final Map<K, V> values = new HashMap<>();
    /**
     * Reverse index. Its sets are never left empty, because unindex drops a value's entry when its
     * last key leaves.
     */
    private final Map<V, Set<K>> keysByValue = new HashMap<>();

    public V put(K key, V value) {
        V previous = values.put(key, value);
        // A replaced value first loses this key. For example, put(a,1) then put(a,2) leaves 1 with
        // no set and 2 with {a}.
        if (previous != null) unindex(key, previous);
        keysByValue.computeIfAbsent(value, v -> new LinkedHashSet<>()).add(key);
        return previous;
    }

    public V remove(Object key) {
        V previous = values.remove(key);
        if (previous != null) unindex(key, previous);
        return previous;
    }

    private void unindex(Object key, V value) {
        Set<K> keys = keysByValue.get(value);
        // A missing set just means there is nothing to remove.
        if (keys == null) return;
        keys.remove(key);
        // The empty set is dropped, so an unused value does not linger in the index.
        if (keys.isEmpty()) keysByValue.remove(value);
    }

    public V get(Object key) {
        return values.get(key);
    }

    public V getOrDefault(Object key, V defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    public Set<K> getKeysByValue(V value) {
        // Returns a snapshot copy, so later puts and removes do not change a set already handed
        // out. A value no key holds gives an empty set.
        return Collections.unmodifiableSet(new HashSet<>(keysByValue.getOrDefault(value, Collections.emptySet())));
    }

    public Set<K> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public Set<Map.Entry<K, V>> entrySet() {
        // Going through an unmodifiable map makes Entry.setValue throw, so callers cannot change a
        // value behind the reverse index's back.
        return Collections.unmodifiableMap(values).entrySet();
    }

    public int size() {
        return values.size();
    }

    public void clear() {
        values.clear();
        keysByValue.clear();
    }
}
