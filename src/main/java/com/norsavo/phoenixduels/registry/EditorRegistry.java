package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of custom {@link EditorFacade.EditorLayout} factories, keyed by {@link Key}.
 */
public final class EditorRegistry {

    /**
     * Maps {@link Key} values to factory functions that receive a parent
     * {@link EditorFacade.EditorLayout} and return the new editor layout.
     */
    private static final Map<Key, Function<EditorFacade.EditorLayout, EditorFacade.EditorLayout>> REGISTRY
            = new HashMap<>();

    /**
     * Registers a custom editor factory for a specific {@link Key}.
     *
     * @param key     the key to associate the factory with
     * @param factory the function to create a new editor layout from a parent layout
     */
    public static void register(Key key, Function<EditorFacade.EditorLayout, EditorFacade.EditorLayout> factory) {
        REGISTRY.put(key, factory);
    }

    /**
     * Creates an editor layout with the factory registered for the given key.
     *
     * @param key the key to look up
     * @param parent the parent layout passed to the factory
     * @return the created layout, or null if no factory is registered
     */
    @Nullable
    public static EditorFacade.EditorLayout get(Key key, EditorFacade.EditorLayout parent) {
        Function<EditorFacade.EditorLayout, EditorFacade.EditorLayout> factory = REGISTRY.get(key);
        // A new layout is built on every call; nothing is cached here.
        return factory != null ? factory.apply(parent) : null;
    }

    /**
     * Returns true if a custom editor has been registered for the given key.
     */
    public static boolean isRegistered(Key key) {
        // Only checks the key: a key mapped to null reports true here while get still returns
        // null.
        return REGISTRY.containsKey(key);
    }
}
