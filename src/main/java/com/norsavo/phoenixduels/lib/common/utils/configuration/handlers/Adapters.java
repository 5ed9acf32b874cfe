/*
 * Picks the adapter that turns a settings value into a Java object and back, and holds the
 * built-in adapters for item stacks, locations and vectors. A type's Adaptable annotation wins,
 * and the adapter class it names is created once by reflection and reused. Without one, only an
 * exact class match in the built-in map counts, else the result is null. Each adapter reports a
 * bad value as a WarningException, so the field keeps its default. The item stack adapter moves
 * between the server's own map form and plain maps, turning nested maps tagged under "==" back
 * into objects.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Finds the adapter of a type: the one its {@link Adaptable} names, or a built-in one for the
 * server's item stacks, locations and vectors.
 */
final class Adapters {
    /**
     * Keyed by adapter class, not adapted type, so two types naming the same adapter share one
     * instance.
     */
    private static final Map<Class<?>, ConfigAdapter<?, ?>> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Map.of is immutable and matched by exact class, so a subclass of Location or Vector finds no
     * entry here.
     */
    private static final Map<Class<?>, ConfigAdapter<?, ?>> BUILT_IN = Map.of(
            ItemStack.class, new ItemStackAdapter(),
            Location.class, new LocationAdapter(),
            Vector.class, new VectorAdapter());

    private Adapters() {
    }

    @SuppressWarnings("unchecked")
    static ConfigAdapter<Object, Object> find(Class<?> type) {
        // Adaptable is @Inherited, so a subclass of an annotated class gets its parent's adapter.
        Adaptable adaptable = type.getAnnotation(Adaptable.class);
        if (adaptable == null) return (ConfigAdapter<Object, Object>) BUILT_IN.get(type);
        // When the constructor fails, the IllegalStateException leaves no mapping behind, so the
        // next lookup tries again.
        return (ConfigAdapter<Object, Object>) INSTANCES.computeIfAbsent(adaptable.adapter(), adapterType -> {
            try {
                // setAccessible lets an adapter with a private no-argument constructor be created.
                var constructor = adapterType.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (ConfigAdapter<?, ?>) constructor.newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create the adapter " + adapterType.getName(), ex);
            }
        });
    }

    static double number(ConfigurationSection section, String key) throws WarningException {
        return number(key, section.get(key));
    }

    /**
     * A Number is widened as is; anything else is parsed as text. For example Integer 3 gives 3.0,
     * "2.5" gives 2.5, and "abc" or null (read as "null") throws a warning.
     */
    static double number(String key, Object value) throws WarningException {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException ex) {
            throw new WarningException("Expected a number for \"" + key + "\", founded \"" + value + "\"");
        }
    }

    /**
     * An item stack in the server's form ({@code type}, {@code amount} when not 1, {@code meta}
     * under {@code "=="} when it has one), so names, lore, enchantments and other meta are kept.
     * The older {@code type} and {@code amount} alone, a material name alone, and an item stack
     * the file holds under {@code "=="} are read too.
     */
    static final class ItemStackAdapter extends ConfigAdapter<ItemStack, Map<String, Object>> {
        @Override
        public ItemStack deserialize(ConfigurationReader reader, Type type, Object serialized) throws WarningException {
            // An item stack the file already holds under "==" is copied rather than handed out as
            // the file's own instance.
            if (serialized instanceof ItemStack) return ((ItemStack) serialized).clone();
            Map<String, Object> args = new LinkedHashMap<>();
            if (serialized instanceof ConfigurationSection || serialized instanceof Map) {
                args.putAll(toMap(serialized));
            } else {
                // A bare scalar is taken as the material name, e.g. "diamond_sword".
                args.put("type", serialized);
            }
            Object material = args.get("type");
            try {
                // Names are trimmed and upper-cased, so " diamond_sword " becomes "DIAMOND_SWORD".
                // A missing type reads as "null" and ends up as an unknown material.
                args.put("type", Material.valueOf(String.valueOf(material).trim().toUpperCase()).name());
            } catch (IllegalArgumentException ex) {
                throw new WarningException("Unknown material \"" + material + "\"");
            }
            // YAML may give a double or text; the cast truncates, so 2.9 becomes 2.
            if (args.containsKey("amount")) args.put("amount", (int) number("amount", args.get("amount")));
            // From a section the meta is already revived by toMap, and revive hands an ItemMeta
            // back unchanged. From a scalar it is absent and stays null.
            Object meta = revive(args.get("meta"));
            // A map without a "==" type, or any other value, is refused instead of reaching
            // ItemStack.deserialize.
            if (meta != null && !(meta instanceof ItemMeta)) throw new WarningException("Expected \"Item Meta\" for \"meta\", founded \"" + meta.getClass().getSimpleName() + "\"");
            args.put("meta", meta);
            return ItemStack.deserialize(args);
        }

        @Override
        public Map<String, Object> serialize(ConfigurationWriter writer, ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Nested serializable values such as the meta become plain maps tagged with their
            // type, which revive can rebuild on reading.
            item.serialize().forEach((key, value) -> map.put(key, plain(value)));
            return map;
        }

        /** A value with every ConfigurationSerializable in it as its map, its type under "==". */
        private static Object plain(Object value) {
            if (value instanceof ConfigurationSerializable) {
                Map<String, Object> map = new LinkedHashMap<>();
                // The alias stored under "==" is what ConfigurationSerialization.deserializeObject
                // uses to find the class again.
                map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(((ConfigurationSerializable) value).getClass()));
                ((ConfigurationSerializable) value).serialize().forEach((key, element) -> map.put(key, plain(element)));
                return map;
            }
            if (value instanceof Map) {
                Map<String, Object> map = new LinkedHashMap<>();
                ((Map<?, ?>) value).forEach((key, element) -> map.put(String.valueOf(key), plain(element)));
                return map;
            }
            if (value instanceof Collection) {
                List<Object> list = new ArrayList<>();
                for (Object element : (Collection<?>) value) list.add(plain(element));
                return list;
            }
            return value;
        }

        /** A section or map as a plain map, any nested map that names its type under "==" built into that object. */
        private static Map<String, Object> toMap(Object value) throws WarningException {
            // getValues(false) gives only direct children; nested sections are handled by the
            // recursive revive.
            Map<?, ?> entries = value instanceof ConfigurationSection ? ((ConfigurationSection) value).getValues(false) : (Map<?, ?>) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : entries.entrySet()) map.put(String.valueOf(entry.getKey()), revive(entry.getValue()));
            return map;
        }

        /** The value with sections and maps that name their type under "==" built into that object (as a file loaded by the server gives them). */
        private static Object revive(Object value) throws WarningException {
            // Lists are revived element by element, so a list of tagged maps becomes a list of
            // objects.
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) value) list.add(revive(element));
                return list;
            }
            if (!(value instanceof ConfigurationSection) && !(value instanceof Map)) return value;
            Map<String, Object> map = toMap(value);
            // A map without a type tag stays a plain map.
            if (!map.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) return map;
            try {
                return ConfigurationSerialization.deserializeObject(map);
            } catch (RuntimeException ex) {
                throw new WarningException("Cannot read the object \"" + map.get(ConfigurationSerialization.SERIALIZED_TYPE_KEY) + "\": " + ex.getMessage());
            }
        }
    }

    /**
     * A location as {@code world} (looked up by name), {@code x}, {@code y}, {@code z},
     * {@code yaw} and {@code pitch}.
     */
    static final class LocationAdapter extends ConfigAdapter<Location, Map<String, Object>> {
        @Override
        public Location deserialize(ConfigurationReader reader, Type type, Object serialized) throws WarningException {
            if (!(serialized instanceof ConfigurationSection)) throw new WarningException("Expected \"Yaml Section\", founded \"" + serialized.getClass().getSimpleName() + "\"");
            ConfigurationSection section = (ConfigurationSection) serialized;
            String worldName = section.getString("world");
            World world = null;
            // The world is looked up only when a server is running and the section names one;
            // otherwise it stays null. A named world that isn't loaded is refused.
            if (worldName != null && Bukkit.getServer() != null) {
                world = Bukkit.getWorld(worldName);
                if (world == null) throw new WarningException("Unknown world \"" + worldName + "\"");
            }
            // x, y and z are required, since a missing key reads as "null" and fails; yaw and
            // pitch default to 0.
            return new Location(world, number(section, "x"), number(section, "y"), number(section, "z"),
                    section.contains("yaw") ? (float) number(section, "yaw") : 0f,
                    section.contains("pitch") ? (float) number(section, "pitch") : 0f);
        }

        @Override
        public Map<String, Object> serialize(ConfigurationWriter writer, Location location) {
            Map<String, Object> map = new LinkedHashMap<>();
            // A location without a world writes no world key, so reading it back gives a null
            // world again.
            if (location.getWorld() != null) map.put("world", location.getWorld().getName());
            map.put("x", location.getX());
            map.put("y", location.getY());
            map.put("z", location.getZ());
            // Yaw and pitch are widened to double here and narrowed back to float when read.
            map.put("yaw", (double) location.getYaw());
            map.put("pitch", (double) location.getPitch());
            return map;
        }
    }

    /**
     * A vector as {@code x}, {@code y} and {@code z}.
     */
    static final class VectorAdapter extends ConfigAdapter<Vector, Map<String, Object>> {
        @Override
        public Vector deserialize(ConfigurationReader reader, Type type, Object serialized) throws WarningException {
            if (!(serialized instanceof ConfigurationSection)) throw new WarningException("Expected \"Yaml Section\", founded \"" + serialized.getClass().getSimpleName() + "\"");
            ConfigurationSection section = (ConfigurationSection) serialized;
            // All three axes are required; a missing one fails in number.
            return new Vector(number(section, "x"), number(section, "y"), number(section, "z"));
        }

        @Override
        public Map<String, Object> serialize(ConfigurationWriter writer, Vector vector) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("x", vector.getX());
            map.put("y", vector.getY());
            map.put("z", vector.getZ());
            return map;
        }
    }
}
