package com.norsavo.phoenixduels.sdk.api.config;

import java.util.List;
import java.util.Set;

/**
 * A section of a configuration: values by dotted path ("a.b.c"), relative to the section.
 */
public interface ConfigurationSection {

    /**
     * The keys of this section; with deep, also every nested path, each parent before its children.
     */
    Set<String> getKeys(boolean deep);

    /**
     * True when the path holds a value or a section.
     */
    boolean contains(String path);

    /**
     * Null when the path, or a section on the way to it, is missing.
     */
    Object get(String path);

    /**
     * The value as text, or null when the path holds nothing or a section.
     */
    String getString(String path);

    /**
     * The value as a list of texts; an empty list when the path holds no list.
     */
    List<String> getStringList(String path);

    /**
     * True only when the path holds a section, not a plain value.
     */
    boolean isSection(String path);

    /**
     * The section at the path, or null when there is none.
     */
    ConfigurationSection getSection(String path);

    /**
     * Sets the value at the path, creating the sections on the way; null removes the path.
     */
    void set(String path, Object value);
}
