/*
 * Keeps a configuration tree as a LinkedHashMap in which every nested section is a child
 * MemoryConfigurationSection, so keys keep insertion order. fill turns raw YAML maps into this
 * tree and toMap turns it back. get and set walk a dotted path one segment at a time through the
 * child sections. Subclasses such as YamlConfiguration share the values map.
 */
package com.norsavo.phoenixduels.sdk.api.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A configuration section kept in memory as nested maps, in insertion order.
 */
class MemoryConfigurationSection implements ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    MemoryConfigurationSection() {
    }

    /**
     * Copies a map read from YAML; nested maps become sections.
     */
    void fill(Map<?, ?> map) {
        // Keys become text through String.valueOf, so a YAML key 1 is stored as "1", and a later
        // key with the same text overwrites it.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            // Nested maps are filled recursively into new child sections; any other value, lists
            // included, is stored as it is.
            if (entry.getValue() instanceof Map) {
                MemoryConfigurationSection child = new MemoryConfigurationSection();
                child.fill((Map<?, ?>) entry.getValue());
                values.put(key, child);
            } else {
                values.put(key, entry.getValue());
            }
        }
    }

    /**
     * This section as plain nested maps, as YAML writes them.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Child sections are flattened back recursively; the outer maps are new, but leaf
            // values such as lists are the same objects.
            map.put(entry.getKey(), value instanceof MemoryConfigurationSection ? ((MemoryConfigurationSection) value).toMap() : value);
        }
        return map;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            // Child keys get the parent key as a prefix, so {a: {b: 1}} with deep gives "a" and
            // then "a.b".
            if (deep && entry.getValue() instanceof MemoryConfigurationSection) {
                for (String child : ((MemoryConfigurationSection) entry.getValue()).getKeys(true))
                    keys.add(entry.getKey() + "." + child);
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        // A key that is present but holds null, as an empty YAML entry does, counts as absent.
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        MemoryConfigurationSection section = this;
        // split drops trailing empty strings, so "a.b." is looked up like "a.b".
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.values.get(parts[i]);
            // Every segment but the last must name a child section; get("a.b.c") returns null when
            // a.b holds 5 or is missing.
            if (!(child instanceof MemoryConfigurationSection)) return null;
            section = (MemoryConfigurationSection) child;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        // Other values are turned into text with String.valueOf, so the number 3 gives "3" and a
        // list gives its toString form.
        if (value == null || value instanceof ConfigurationSection) return null;
        return String.valueOf(value);
    }

    @Override
    public List<String> getStringList(String path) {
        Object value = get(path);
        List<String> list = new ArrayList<>();
        // Null items are skipped; a single value that is not a list or array gives an empty list,
        // not a one-item list.
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value)
                if (item != null) list.add(String.valueOf(item));
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value)
                if (item != null) list.add(String.valueOf(item));
        }
        return list;
    }

    @Override
    public boolean isSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public void set(String path, Object value) {
        MemoryConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.values.get(parts[i]);
            // A missing segment, or one that holds a plain value, is replaced by a new empty
            // section, so set("a.b", 1) turns an a that held 5 into a section.
            if (!(child instanceof MemoryConfigurationSection)) {
                // Removing below a path that does not exist changes nothing and creates no empty
                // sections.
                if (value == null) return;
                child = new MemoryConfigurationSection();
                section.values.put(parts[i], child);
            }
            section = (MemoryConfigurationSection) child;
        }
        String last = parts[parts.length - 1];
        // Parent sections left empty by the removal stay in place.
        if (value == null) {
            section.values.remove(last);
        } else if (value instanceof Object[]) {
            // Arrays are written as YAML lists.
            section.values.put(last, new ArrayList<>(java.util.Arrays.asList((Object[]) value)));
        } else if (value instanceof Map) {
            // A map value is copied into a new child section, so get and isSection treat it as a
            // section afterwards.
            MemoryConfigurationSection child = new MemoryConfigurationSection();
            child.fill((Map<?, ?>) value);
            section.values.put(last, child);
        } else {
            section.values.put(last, value);
        }
    }
}
