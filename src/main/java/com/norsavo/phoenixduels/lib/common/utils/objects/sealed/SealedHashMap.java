/*
 * A HashMap with a flag that gates writes: each overridden mutator calls one shared guard before
 * delegating to HashMap, while reads pass straight through. The flag is flipped through the
 * Lombok-generated setSealed, so a caller unseals, fills or edits the map, then seals it again.
 */
package com.norsavo.phoenixduels.lib.common.utils.objects.sealed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

/**
 * A HashMap that can be sealed: while sealed, every change throws
 * {@link UnsupportedOperationException}. It starts sealed; unseal it to change it.
 */
public class SealedHashMap<K, V> extends HashMap<K, V> {
    @Getter
    @Setter
    private boolean sealed;

    public SealedHashMap() {
        // Starting sealed means a new map refuses put until setSealed(false) is called.
        this.sealed = true;
    }

    public SealedHashMap(Map<? extends K, ? extends V> map) {
        // A null source gives an empty map; the seal is set only after the superclass has copied
        // the entries.
        super(map == null ? Map.of() : map);
        this.sealed = true;
    }

    /**
     * The guard throws before any write, so a sealed map is left exactly as it was.
     */
    private void checkNotSealed() {
        if (sealed) throw new UnsupportedOperationException("This map is sealed");
    }

    @Override
    public V put(K key, V value) {
        checkNotSealed();
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        checkNotSealed();
        super.putAll(map);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        checkNotSealed();
        return super.putIfAbsent(key, value);
    }

    @Override
    public V remove(Object key) {
        checkNotSealed();
        return super.remove(key);
    }

    @Override
    public boolean remove(Object key, Object value) {
        checkNotSealed();
        return super.remove(key, value);
    }

    @Override
    public void clear() {
        checkNotSealed();
        super.clear();
    }

    @Override
    public V replace(K key, V value) {
        checkNotSealed();
        return super.replace(key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        checkNotSealed();
        return super.replace(key, oldValue, newValue);
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> function) {
        // The check comes before the remapping function, so on a sealed map the function is never
        // called.
        checkNotSealed();
        return super.compute(key, function);
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> function) {
        checkNotSealed();
        return super.computeIfAbsent(key, function);
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> function) {
        checkNotSealed();
        return super.computeIfPresent(key, function);
    }

    @Override
    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> function) {
        checkNotSealed();
        return super.merge(key, value, function);
    }
}
