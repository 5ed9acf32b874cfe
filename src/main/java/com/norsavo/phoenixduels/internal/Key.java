/*
 * Wraps a string id, uppercased with the root locale when built, so two keys whose ids differ only
 * in case are equal and hash alike.
 */
package com.norsavo.phoenixduels.internal;

import java.util.Locale;

public final class Key {

    private final String id;

    private Key(String id) {
        this.id = id.toUpperCase(Locale.ROOT);
    }

    public static Key of(String id) {
        return new Key(id);
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && id.equals(((Key)o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
