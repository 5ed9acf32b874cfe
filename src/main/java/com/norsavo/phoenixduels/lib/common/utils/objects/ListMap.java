package com.norsavo.phoenixduels.lib.common.utils.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map from a key to a list of values; a key is dropped once its list is empty after a removal.
 */
public class ListMap<K, V> extends HashMap<K, List<V>> {

    /**
     * The list a new key starts with.
     */
    protected List<V> createList() {
        return new ArrayList<>();
    }

    public void add(K key, V value) {
        // Only the first value for a key creates its list.
        computeIfAbsent(key, k -> createList()).add(value);
    }

    public void add(K key, int index, V value) {
        // The index must be within the key's list: 0 to its size. For a new key only 0 is valid.
        computeIfAbsent(key, k -> createList()).add(index, value);
    }

    /**
     * Removes one value from the key's list, and the key when its list is then empty.
     */
    @Override
    public boolean remove(Object key, Object value) {
        List<V> list = get(key);
        if (list == null) return false;
        boolean removed = list.remove(value);
        // This runs even when nothing was removed, so a key left holding an empty list is dropped
        // too.
        if (list.isEmpty()) super.remove(key);
        return removed;
    }
}
