package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Finds the adapter of a type: the one its {@link Adaptable} names, or a built-in one for the
 * server's item stacks, locations and vectors.
 */
final class Adapters {
    private static final Map<Class<?>, ConfigAdapter<?, ?>> INSTANCES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, ConfigAdapter<?, ?>> BUILT_IN = Map.of(
            ItemStack.class, new ItemStackAdapter(),
            Location.class, new LocationAdapter(),
            Vector.class, new VectorAdapter());

    private Adapters() {
    }

    @SuppressWarnings("unchecked")
    static ConfigAdapter<Object, Object> find(Class<?> type) {
        Adaptable adaptable = type.getAnnotation(Adaptable.class);
        if (adaptable == null) return (ConfigAdapter<Object, Object>) BUILT_IN.get(type);
        return (ConfigAdapter<Object, Object>) INSTANCES.computeIfAbsent(adaptable.adapter(), adapterType -> {
            try {
                var constructor = adapterType.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (ConfigAdapter<?, ?>) constructor.newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create the adapter " + adapterType.getName(), ex);
            }
        });
    }

    static double number(ConfigurationSection section, String key) throws WarningException {
        Object value = section.get(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException ex) {
            throw new WarningException("Expected a number for \"" + key + "\", founded \"" + value + "\"");
        }
    }

    /**
     * An item stack as {@code type} and {@code amount} (a material name alone is read too).
     */
    static final class ItemStackAdapter extends ConfigAdapter<ItemStack, Map<String, Object>> {
        @Override
        public ItemStack deserialize(ConfigurationReader reader, Type type, Object serialized) throws WarningException {
            String material;
            int amount = 1;
            if (serialized instanceof ConfigurationSection) {
                ConfigurationSection section = (ConfigurationSection) serialized;
                material = section.getString("type");
                if (section.contains("amount")) amount = (int) number(section, "amount");
            } else {
                material = String.valueOf(serialized);
            }
            try {
                return new ItemStack(Material.valueOf(String.valueOf(material).trim().toUpperCase()), amount);
            } catch (IllegalArgumentException ex) {
                throw new WarningException("Unknown material \"" + material + "\"");
            }
        }

        @Override
        public Map<String, Object> serialize(ConfigurationWriter writer, ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("type", item.getType().name());
            if (item.getAmount() != 1) map.put("amount", item.getAmount());
            return map;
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
            if (worldName != null && Bukkit.getServer() != null) {
                world = Bukkit.getWorld(worldName);
                if (world == null) throw new WarningException("Unknown world \"" + worldName + "\"");
            }
            return new Location(world, number(section, "x"), number(section, "y"), number(section, "z"),
                    section.contains("yaw") ? (float) number(section, "yaw") : 0f,
                    section.contains("pitch") ? (float) number(section, "pitch") : 0f);
        }

        @Override
        public Map<String, Object> serialize(ConfigurationWriter writer, Location location) {
            Map<String, Object> map = new LinkedHashMap<>();
            if (location.getWorld() != null) map.put("world", location.getWorld().getName());
            map.put("x", location.getX());
            map.put("y", location.getY());
            map.put("z", location.getZ());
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
