package com.norsavo.phoenixduels.lib.common.utils.configuration;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helpers shared by the reader and the writer.
 */
public final class ConfigurationUtilities {
    /**
     * The one-line form of an object: its config fields in declaration order, separated by this
     * delimiter, a nested object wrapped in braces.
     */
    public static final String GENERIC_SERIALIZATION = ";";

    /**
     * One entry per class, never cleared.
     */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private ConfigurationUtilities() {
    }

    public static boolean containsConfigFields(Class<?> type) {
        return !getConfigFields(type).isEmpty();
    }

    /**
     * The type's config fields, those of its superclasses first, each made accessible.
     */
    public static List<Field> getConfigFields(Class<?> type) {
        List<Field> cached = FIELDS.get(type);
        // Cached lists come from List.copyOf and cannot be changed.
        if (cached != null) return cached;
        // Not computeIfAbsent: the superclass's fields are looked up (and cached) on the way.
        List<Field> fields = new ArrayList<>();
        // Superclass fields come first, and the walk stops before Object.
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) fields.addAll(getConfigFields(type.getSuperclass()));
        for (Field field : type.getDeclaredFields()) {
            // Static fields are skipped even when annotated.
            if (!field.isAnnotationPresent(ConfigField.class) || Modifier.isStatic(field.getModifiers())) continue;
            // Private fields become accessible here once, before the list is cached.
            field.setAccessible(true);
            fields.add(field);
        }
        // Two threads may build the list at once. The first stored list wins, and both callers get
        // that instance.
        List<Field> previous = FIELDS.putIfAbsent(type, List.copyOf(fields));
        return previous != null ? previous : FIELDS.get(type);
    }

    /**
     * The field's path in the file: the annotation's path, or the field's name in kebab case
     * ({@code displayName} is {@code display-name}).
     */
    public static String getPath(Field field) {
        String path = field.getAnnotation(ConfigField.class).path();
        return path.isEmpty() ? toKebabCase(field.getName()) : path;
    }

    static String toKebabCase(String name) {
        StringBuilder builder = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                // Every capital starts a new word, with no dash before the first letter: "URLPath"
                // gives "u-r-l-path".
                if (i > 0) builder.append('-');
                builder.append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * True for types written as a section of their config fields.
     */
    public static boolean isSectionObject(Class<?> type) {
        // A type marked @Serializable is a section even when it has no config fields.
        return type.isAnnotationPresent(Serializable.class) || containsConfigFields(type);
    }

    static String join(String parent, String child) {
        // A null or empty parent puts the child at the top: join("arena", "name") is "arena.name",
        // and join("", "name") is "name".
        return parent == null || parent.isEmpty() ? child : parent + "." + child;
    }
}
