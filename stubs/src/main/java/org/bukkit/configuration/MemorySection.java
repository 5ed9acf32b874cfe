// Stand-in for the Bukkit API's MemorySection: a ConfigurationSection kept in memory, in key order.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    protected MemorySection() {
        this(null, "");
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) entry.getValue()).getKeys(true)) keys.add(entry.getKey() + "." + sub);
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, get(key));
        return values;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * Unset paths give null here, whereas Bukkit's get(path) returns the default registered for
     * the path; contains and the getters inherit this.
     */
    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        // An empty path is stored as a key here, whereas Bukkit rejects it.
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) return;
                child = createSection(head);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) section.set(String.valueOf(entry.getKey()), entry.getValue());
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof ConfigurationSection)) child = createSection(head);
            return ((ConfigurationSection) child).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public String getCurrentPath() {
        if (parent == null) return "";
        String parentPath = parent.getCurrentPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']";
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
