/*
 * Fills annotated fields of settings objects from Bukkit configuration sections and builds objects
 * from one-line token strings. injectYamlSection finds each field's value, falling back to legacy
 * paths, and hands it to read, which converts it by type and recurses through lists, maps and
 * nested section objects. A wrong value surfaces as a WarningException or ErrorException and is
 * caught at the nearest field, list element or map entry; report logs it under the dotted path and
 * records that path in failedPaths. currentPath is shared instance state that each nested step
 * saves and restores in a finally block, so paths such as "arena.spawns[2]" stay correct after a
 * failure. Call reset between reads, since incomplete and failedPaths otherwise accumulate.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads YAML values into the config fields of settings objects. A missing key leaves the field's
 * default and marks the file as incomplete; a wrong value is reported (warning or error, with the
 * file and the path) and leaves the default too.
 */
public class ConfigurationReader {
    /**
     * Used only as the prefix of logged messages.
     */
    private final String fileName;
    /**
     * May be null, in which case nothing is logged but failures are still recorded.
     */
    private final ServerLogger logger;

    /**
     * Applied to every scalar value before it is converted (e.g. to rewrite placeholders).
     */
    @Setter
    private Function<Object, Object> fieldParser;

    /**
     * When set, wrong values are not logged.
     */
    @Setter
    private boolean silent;

    /**
     * True once a key was missing or read from a legacy path: the file should be written back.
     */
    @Getter
    private boolean incomplete;

    /**
     * Full paths whose values were wrong; writing back keeps what the file has there.
     */
    @Getter
    private final Set<String> failedPaths = new HashSet<>();

    /**
     * The dotted path of the value being read; empty at the top level.
     */
    private String currentPath = "";

    public ConfigurationReader(String fileName, ServerLogger logger) {
        this.fileName = fileName;
        this.logger = logger;
    }

    /**
     * Clears what the previous read recorded.
     */
    public void reset() {
        incomplete = false;
        failedPaths.clear();
        currentPath = "";
    }

    /**
     * Fills the config fields of the object from the section and returns the object.
     */
    public <T> T injectYamlSection(ConfigurationSection section, T object) {
        // Saved because reading a nested object calls back into this method and changes
        // currentPath.
        String base = currentPath;
        for (Field field : ConfigurationUtilities.getConfigFields(object.getClass())) {
            String path = ConfigurationUtilities.getPath(field);
            Object raw = section.get(path);
            if (raw == null) {
                // Takes the first legacy path that has a value; incomplete is set below even when
                // one is found, so the value gets written back under the current path.
                for (String legacy : field.getAnnotation(ConfigField.class).legacyPaths()) {
                    raw = section.get(legacy);
                    if (raw != null) break;
                }
                // Missing, or only under an old path: the file gets the current path written.
                incomplete = true;
                if (raw == null) continue;
            }
            String fullPath = join(base, path);
            try {
                currentPath = fullPath;
                // The present value is passed on so a nested section object is filled in place
                // rather than replaced.
                Object current = field.get(object);
                field.set(object, read(field.getGenericType(), raw, current));
            } catch (WarningException ex) {
                report(false, fullPath, ex.getMessage());
            } catch (ErrorException ex) {
                report(true, fullPath, ex.getMessage());
            } catch (IllegalAccessException | RuntimeException ex) {
                report(true, fullPath, ex.toString());
            } finally {
                // Restored even after a failure, so the next field's path is not built on a stale
                // one.
                currentPath = base;
            }
        }
        return object;
    }

    /**
     * Builds an object of the type from its one-line form: its config fields in declaration order
     * (a token may be written {@code name=value}); fields without a token keep their defaults.
     */
    public Object unserializeObject(String format, Class<?> type, ConfigurationTokenizer tokenizer) throws ErrorException, WarningException {
        // The type needs a no-argument constructor; otherwise an ErrorException is thrown before
        // any token is read.
        Object object = newInstance(type);
        for (Field field : ConfigurationUtilities.getConfigFields(type)) {
            // Tokens are matched to fields by position; once they run out, the remaining fields
            // keep their defaults.
            if (!tokenizer.hasMoreTokens()) break;
            String token = tokenizer.nextToken();
            // The name prefix is removed only when it matches this field: "amount=5" at the amount
            // field becomes "5", but "count=3" there is read whole and fails as a number.
            String prefix = field.getName() + "=";
            if (token.startsWith(prefix)) token = token.substring(prefix.length());
            Class<?> fieldType = field.getType();
            // Computed for every token but only used by the two brace branches below.
            String inner = new ConfigurationTokenizer(token, format).nextTokenAsObject();
            try {
                // A braced token for a section object is parsed recursively as that object's own
                // one-line form.
                if (token.startsWith("{") && ConfigurationUtilities.isSectionObject(fieldType)) {
                    field.set(object, unserializeObject(format, fieldType, new ConfigurationTokenizer(inner, format)));
                } else if (token.startsWith("{") && Collection.class.isAssignableFrom(fieldType)) {
                    List<String> elements = new ArrayList<>();
                    ConfigurationTokenizer tokens = new ConfigurationTokenizer(inner, format);
                    while (tokens.hasMoreTokens()) elements.add(tokens.nextToken());
                    // The elements are passed as a List so that readCollection accepts them; no
                    // current value is reused.
                    field.set(object, read(field.getGenericType(), elements, null));
                } else if (!token.isEmpty()) {
                    // Conversion warnings and errors propagate to the caller here; only reflection
                    // failures are wrapped.
                    field.set(object, read(field.getGenericType(), token, field.get(object)));
                }
            } catch (IllegalAccessException ex) {
                // Only reflection failures are caught here; a WarningException or ErrorException
                // from read reaches the caller unchanged.
                throw new ErrorException(ex.toString(), ex);
            }
        }
        return object;
    }

    /**
     * Converts a YAML value to the given type.
     *
     * @param current the field's present value, filled in place when it is a nested object
     */
    public Object read(Type type, Object raw, Object current) throws ErrorException, WarningException {
        // A null value converts to null, and the field is set to null.
        if (raw == null) return null;
        Class<?> rawType = rawClass(type);
        // Containers are skipped so the parser sees only scalars; their elements pass through it
        // one by one in the recursive calls.
        if (fieldParser != null && !(raw instanceof ConfigurationSection) && !(raw instanceof Collection) && !(raw instanceof Map)) {
            raw = fieldParser.apply(raw);
        }

        // A registered adapter takes precedence over every built-in conversion below.
        ConfigAdapter<Object, Object> adapter = Adapters.find(rawType);
        if (adapter != null) return adapter.deserialize(this, type, raw);

        if (rawType == String.class) {
            // Scalars of any kind become their text: 5 gives "5".
            if (raw instanceof ConfigurationSection || raw instanceof Collection || raw instanceof Map) throw expected("String", raw);
            return raw.toString();
        }
        if (rawType == boolean.class || rawType == Boolean.class) {
            if (raw instanceof Boolean) return raw;
            // Only the words true and false, in any case, are accepted; "yes" gives a warning.
            if ("true".equalsIgnoreCase(raw.toString()) || "false".equalsIgnoreCase(raw.toString())) return Boolean.parseBoolean(raw.toString());
            throw expected("Boolean", raw);
        }
        // Also catches char and the other primitives, since boolean was handled above.
        if (rawType.isPrimitive() || Number.class.isAssignableFrom(rawType) || rawType == Character.class) return readNumber(rawType, raw);
        if (rawType.isEnum()) return readEnum(rawType, raw);
        if (Collection.class.isAssignableFrom(rawType)) return readCollection(type, rawType, raw);
        if (Map.class.isAssignableFrom(rawType)) return readMap(type, raw);
        if (ConfigurationUtilities.isSectionObject(rawType)) {
            if (!(raw instanceof ConfigurationSection)) throw expected("Yaml Section", raw);
            // The present object is reused only when its class is exactly the declared one; a
            // subclass instance is replaced by a fresh instance of the declared type.
            Object target = rawType.isInstance(current) && current.getClass() == rawType ? current : newInstance(rawType);
            return injectYamlSection((ConfigurationSection) raw, target);
        }
        // A value already of the target type is passed through unchanged.
        if (rawType.isInstance(raw)) return raw;
        throw expected(rawType.getSimpleName(), raw);
    }

    private Object readNumber(Class<?> type, Object raw) throws WarningException {
        if (type == char.class || type == Character.class) {
            String text = raw.toString();
            if (text.length() != 1) throw expected("Character", raw);
            return text.charAt(0);
        }
        Number number;
        if (raw instanceof Number) {
            number = (Number) raw;
        } else {
            try {
                // Text values are parsed as doubles first: "5" becomes 5.0 before narrowing.
                number = Double.parseDouble(raw.toString().trim());
            } catch (NumberFormatException ex) {
                throw expected("Number", raw);
            }
        }
        if (type == int.class || type == Integer.class) {
            // Only int checks for a fraction: "3.0" gives 3 but "2.5" gives a warning. The other
            // types take the Number conversion as it is, so 2.7 read as a long gives 2.
            if (number.doubleValue() != Math.rint(number.doubleValue())) throw expected("Integer", raw);
            return number.intValue();
        }
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == short.class || type == Short.class) return number.shortValue();
        if (type == byte.class || type == Byte.class) return number.byteValue();
        throw expected(type.getSimpleName(), raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readEnum(Class<?> type, Object raw) throws WarningException {
        if (raw instanceof ConfigurationSection || raw instanceof Collection) throw expected("String", raw);
        // Normalizes the text, so "fire resistance" and "speed-boost" match FIRE_RESISTANCE and
        // SPEED_BOOST.
        String name = raw.toString().trim().replace(' ', '_').replace('-', '_').toUpperCase();
        try {
            return Enum.valueOf((Class) type, name);
        } catch (IllegalArgumentException ex) {
            throw new WarningException("Unknown value \"" + raw + "\" for " + type.getSimpleName());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readCollection(Type type, Class<?> rawType, Object raw) throws ErrorException, WarningException {
        if (!(raw instanceof List)) throw expected("List", raw);
        Type elementType = typeArgument(type, 0);
        Collection<Object> result;
        // An EnumSet is built from the element's class; other Sets keep the YAML order and drop
        // duplicates; everything else becomes an ArrayList.
        if (EnumSet.class.isAssignableFrom(rawType)) result = EnumSet.noneOf((Class) rawClass(elementType));
        else if (Set.class.isAssignableFrom(rawType)) result = new LinkedHashSet<>();
        else result = new ArrayList<>();
        String base = currentPath;
        List<?> list = (List<?>) raw;
        for (int i = 0; i < list.size(); i++) {
            // Element paths look like "kits[2]".
            String path = base + "[" + i + "]";
            currentPath = path;
            try {
                // Nested map elements are turned into sections so section objects inside lists can
                // be read.
                Object element = read(elementType, toSection(list.get(i)), null);
                // Null elements are left out of the result.
                if (element != null) result.add(element);
            } catch (WarningException ex) {
                // A wrong element is left out; the others are kept.
                report(false, path, ex.getMessage());
                // The list's own path is recorded too, so the whole list keeps what the file has
                // when written back.
                failedPaths.add(base);
            } catch (ErrorException | RuntimeException ex) {
                report(true, path, ex.getMessage());
                // Same as a warning: the element is dropped, but it is logged as an error.
                failedPaths.add(base);
            } finally {
                currentPath = base;
            }
        }
        return result;
    }

    private Object readMap(Type type, Object raw) throws ErrorException, WarningException {
        if (!(raw instanceof ConfigurationSection)) throw expected("Yaml Section", raw);
        ConfigurationSection section = (ConfigurationSection) raw;
        Type keyType = typeArgument(type, 0);
        Type valueType = typeArgument(type, 1);
        Map<Object, Object> result = new LinkedHashMap<>();
        String base = currentPath;
        // Only top-level keys are read; nested values reach read as sections.
        for (String key : section.getKeys(false)) {
            String path = join(base, key);
            currentPath = path;
            try {
                // Keys go through read as well, so enum keys are normalized and number keys
                // parsed; two keys that convert to the same value leave the later entry.
                result.put(read(keyType, key, null), read(valueType, section.get(key), null));
            } catch (WarningException ex) {
                report(false, path, ex.getMessage());
                // A failed entry is dropped, and the map's path is recorded so it is written back
                // as the file has it.
                failedPaths.add(base);
            } catch (ErrorException | RuntimeException ex) {
                report(true, path, ex.getMessage());
                failedPaths.add(base);
            } finally {
                currentPath = base;
            }
        }
        return result;
    }

    /**
     * Maps inside lists come from YAML as plain maps; they are read as sections.
     */
    private static Object toSection(Object value) {
        if (!(value instanceof Map)) return value;
        // Bukkit's set treats dots as path separators, so a key such as "a.b" ends up nested.
        org.bukkit.configuration.file.YamlConfiguration section = new org.bukkit.configuration.file.YamlConfiguration();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) section.set(String.valueOf(entry.getKey()), entry.getValue());
        return section;
    }

    private void report(boolean error, String path, String message) {
        // Recorded even when silent, so writing back still protects the value.
        failedPaths.add(path);
        if (silent || logger == null) return;
        // For example: [arenas.yml] "arena.size": Expected "Integer", founded "String"; the
        // default value is kept.
        String text = "[" + fileName + "] \"" + path + "\": " + message + "; the default value is kept.";
        if (error) logger.error(text);
        else logger.warn(text);
    }

    static Object newInstance(Class<?> type) throws ErrorException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // Lets private constructors be used too.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException ex) {
            throw new ErrorException("\"" + type.getSimpleName() + "\" has no constructor without arguments");
        } catch (ReflectiveOperationException ex) {
            throw new ErrorException("Cannot create \"" + type.getSimpleName() + "\": " + ex, ex);
        }
    }

    private static WarningException expected(String expected, Object found) {
        // Lists and sections are named by kind, other values by their class name.
        String name = found instanceof ConfigurationSection ? "Yaml Section" : found instanceof List ? "List" : found.getClass().getSimpleName();
        return new WarningException("Expected \"" + expected + "\", founded \"" + name + "\"");
    }

    static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        // Type variables and wildcards become Object, so read falls through to passing the value
        // through.
        return Object.class;
    }

    static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            // A raw or short type gives Object for the missing argument.
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }

    private static String join(String parent, String child) {
        // Keeps top-level paths free of a leading dot: "arena" joined with "name" gives
        // "arena.name".
        return parent == null || parent.isEmpty() ? child : parent + "." + child;
    }
}
