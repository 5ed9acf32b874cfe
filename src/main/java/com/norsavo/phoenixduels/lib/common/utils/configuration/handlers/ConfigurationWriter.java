package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Writes the config fields of settings objects as YAML values: scalars and enum names as they are,
 * collections as lists, maps and objects as sections, adapted types through their adapter.
 */
public class ConfigurationWriter {

    /**
     * Sets every config field of the object in the section, except the paths listed in skipped
     * (full paths below base), where the file keeps what it has.
     */
    public void writeObject(ConfigurationSection section, Object object, String base, Set<String> skipped) throws ErrorException {
        for (Field field : ConfigurationUtilities.getConfigFields(object.getClass())) {
            String path = ConfigurationUtilities.getPath(field);
            String fullPath = base == null || base.isEmpty() ? path : base + "." + path;
            // A path that failed to read is left as the file has it, so the user's value survives.
            if (skipped.contains(fullPath)) continue;
            Object value = get(field, object);
            // A nested settings object with failed paths below it is written field by field into
            // the existing section rather than replaced whole. Then only the failed subpaths keep
            // their file values. Adapted types are always written whole.
            boolean nestedWithFailures = value != null && Adapters.find(value.getClass()) == null
                    && ConfigurationUtilities.isSectionObject(value.getClass())
                    && skipped.stream().anyMatch(p -> p.startsWith(fullPath + "."));
            if (nestedWithFailures) {
                ConfigurationSection child = section.isConfigurationSection(path) ? section.getConfigurationSection(path) : section.createSection(path);
                writeObject(child, value, fullPath, skipped);
            } else {
                section.set(path, serialize(value));
            }
            // A value read from an older path now lives under the current one.
            for (String legacy : field.getAnnotation(ConfigField.class).legacyPaths()) {
                // A legacy path equal to the current one is kept, since it was just written.
                if (!legacy.equals(path) && section.contains(legacy)) section.set(legacy, null);
            }
        }
    }

    /**
     * The config fields of the object as a (nested) map of paths to YAML values.
     */
    public Map<String, Object> serializeFields(Object object) throws ErrorException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : ConfigurationUtilities.getConfigFields(object.getClass())) {
            Object value = serialize(get(field, object));
            // Null fields are left out of the map.
            if (value != null) put(map, ConfigurationUtilities.getPath(field), value);
        }
        return map;
    }

    /**
     * The YAML value of a Java value.
     */
    public Object serialize(Object value) throws ErrorException {
        if (value == null) return null;
        ConfigAdapter<Object, Object> adapter = Adapters.find(value.getClass());
        if (adapter != null) {
            // The adapter's result is serialized again, so it may hold lists, maps or other Java
            // values.
            Object serialized = adapter.serialize(this, value);
            // An adapter giving back the object itself lets it be written by its fields.
            return serialized == value ? serializeFields(value) : serialize(serialized);
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) list.add(serialize(element));
            return list;
        }
        // Only the top level of values is taken.
        if (value instanceof ConfigurationSection) return ((ConfigurationSection) value).getValues(false);
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Enum keys are written by name, so they read back as the same constant.
                Object key = entry.getKey() instanceof Enum ? ((Enum<?>) entry.getKey()).name() : entry.getKey();
                map.put(String.valueOf(key), serialize(entry.getValue()));
            }
            return map;
        }
        if (ConfigurationUtilities.isSectionObject(value.getClass())) return serializeFields(value);
        // Any other type is written as its text.
        return value.toString();
    }

    /**
     * The one-line form of an object: its config fields in declaration order joined by the
     * format's delimiter.
     *
     * @param writeNames  writes each token as {@code name=value}
     * @param wrapObjects wraps nested objects and collections in braces
     */
    public String serializeObject(String format, Class<?> type, Object object, boolean writeNames, boolean wrapObjects) throws IllegalArgumentException, IllegalAccessException, ErrorException {
        // The format string is the delimiter between tokens.
        StringJoiner joiner = new StringJoiner(format);
        for (Field field : ConfigurationUtilities.getConfigFields(type)) {
            String token = toToken(format, field.get(object), writeNames, wrapObjects);
            joiner.add(writeNames ? field.getName() + "=" + token : token);
        }
        return joiner.toString();
    }

    private String toToken(String format, Object value, boolean writeNames, boolean wrapObjects) throws IllegalAccessException, ErrorException {
        // Null writes an empty token, which reads back as the field's default.
        if (value == null) return "";
        String token;
        if (value instanceof Collection) {
            StringJoiner joiner = new StringJoiner(format);
            // Elements use the same delimiter as fields. Without wrapObjects they cannot be told
            // apart from the fields that follow.
            for (Object element : (Collection<?>) value) joiner.add(toToken(format, element, writeNames, wrapObjects));
            token = joiner.toString();
        } else if (Adapters.find(value.getClass()) == null && ConfigurationUtilities.isSectionObject(value.getClass())) {
            token = serializeObject(format, value.getClass(), value, writeNames, wrapObjects);
        } else {
            // Scalars and adapted types are never wrapped in braces.
            return String.valueOf(serialize(value));
        }
        return wrapObjects ? "{" + token + "}" : token;
    }

    private static Object get(Field field, Object object) throws ErrorException {
        try {
            return field.get(object);
        } catch (IllegalAccessException ex) {
            throw new ErrorException("Cannot read the field \"" + field.getName() + "\": " + ex, ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            map.put(path, value);
            return;
        }
        // Intermediate maps are created as needed: "a.b" puts {a: {b: value}}.
        Object child = map.computeIfAbsent(path.substring(0, dot), k -> new LinkedHashMap<String, Object>());
        // A non-map value already at this key is replaced, and that value is dropped.
        if (!(child instanceof Map)) {
            child = new LinkedHashMap<String, Object>();
            map.put(path.substring(0, dot), child);
        }
        put((Map<String, Object>) child, path.substring(dot + 1), value);
    }

}
