/*
 * Resolves %key% tokens in text templates. Resolvers are registered per source class and key in a
 * shared static registry. A Context binds one source object plus explicit values set with with().
 * On parse, it collects token/value pairs, first from its explicit values and then from every
 * resolver registered for any class the source is an instance of. It hands them to Translations.r.
 */
package com.norsavo.phoenixduels.internal;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class Placeholder {

    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    /**
     * Outer map is keyed by source class and inner maps by normalized key; both are concurrent, so
     * registration may happen while contexts are parsing.
     */
    private static final Map<Class<?>, Map<String, Resolver<?>>> REGISTRY = new ConcurrentHashMap<>();

    private Placeholder() {
    }

    /**
     * Registering the same type and key again replaces the earlier resolver, since keys are
     * normalized first (" Kills " and "kills" collide).
     */
    public static <T> void register(Class<T> type, String key, Resolver<T> resolver) {
        String checkedKey = normalizeKey(key);
        REGISTRY.computeIfAbsent(type, ignored -> new ConcurrentHashMap<>()).put(checkedKey, resolver);
    }

    public static void unregister(Class<?> type, String key) {
        Map<String, Resolver<?>> resolvers = REGISTRY.get(type);
        if (resolvers == null) {
            return;
        }
        resolvers.remove(normalizeKey(key));
    }

    public static <T> Context<T> context(T source) {
        return new Context<>(source);
    }

    @SuppressWarnings("unchecked")
    private static <T> Object resolve(Resolver<?> resolver, T source, Context<T> context) {
        Object val = ((Resolver<T>) resolver).resolve(source, context);
        // Collection results pass through unchanged; any other value becomes a string, with null
        // becoming "".
        return val instanceof Collection ? val : stringify(val);
    }

    /**
     * Merges the resolvers of every registered class the source is an instance of, so a subclass
     * source also gets superclass resolvers. When two matching classes define the same key, the
     * later one in the ConcurrentHashMap's unspecified iteration order wins.
     */
    private static Map<String, Resolver<?>> resolversForSource(Object source) {
        Map<String, Resolver<?>> output = new LinkedHashMap<>();
        if (source == null) {
            return output;
        }

        for (Map.Entry<Class<?>, Map<String, Resolver<?>>> entry : REGISTRY.entrySet()) {
            if (entry.getKey().isInstance(source)) {
                output.putAll(entry.getValue());
            }
        }
        return output;
    }

    private static String stringify(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String normalizeKey(String key) {
        // Lower-cases with the default locale; a null key normalizes to "", giving the token "%%".
        return key == null ? "" : key.trim().toLowerCase();
    }

    private static String token(String key) {
        return "%" + normalizeKey(key) + "%";
    }

    @FunctionalInterface
    public interface Resolver<T> {
        Object resolve(T source, Context<T> context);
    }

    public static final class Context<T> {

        private final T source;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Context(T source) {
            this.source = source;
        }

        /**
         * Later calls with the same normalized key overwrite earlier values; returns this so calls
         * can be chained.
         */
        public Context<T> with(String key, Object value) {
            values.put(Placeholder.normalizeKey(key), value);
            return this;
        }

        public String parse(String template) {
            if (template == null) {
                return null;
            }
            return Translations.r(template, replacementValues());
        }

        public List<String> parse(List<String> templates) {
            if (templates == null) {
                return Collections.emptyList();
            }
            return Translations.r(templates, replacementValues());
        }

        @SuppressWarnings("unchecked")
        private Object[] replacementValues() {
            List<Object> replacements = new ArrayList<>();
            for (Map.Entry<String, Object> valueEntry : values.entrySet()) {
                replacements.add(token(valueEntry.getKey()));
                Object val = valueEntry.getValue();
                replacements.add(val instanceof Collection ? val : stringify(val));
            }

            for (Map.Entry<String, Resolver<?>> entry : resolversForSource(source).entrySet()) {
                if (values.containsKey(entry.getKey())) {
                    continue;
                }
                replacements.add(token(entry.getKey()));
                // The resolver gets this context, so it can read explicit values such as viewer().
                replacements.add(resolve((Resolver<T>) entry.getValue(), source, this));
            }
            return replacements.toArray(new Object[0]);
        }

        public Player viewer() {
            return get("viewer", Player.class);
        }

        @SuppressWarnings("unchecked")
        public <V> V get(String key, Class<V> type) {
            Object value = values.get(normalizeKey(key));
            // Returns null both when the key is absent and when the stored value is not of the
            // requested type.
            return value == null || !type.isInstance(value) ? null : (V) value;
        }
    }
}
