// Stand-in for the Bukkit API's ConfigurationSerialization: builds ConfigurationSerializable objects back from their maps.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationSerialization {
    /** The map key that names the type (alias or class name) of a serialized object. */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new ConcurrentHashMap<>();

    static {
        // Only these three are known by alias here; Bukkit registers many more types.
        registerClass(org.bukkit.inventory.ItemStack.class, "ItemStack");
        registerClass(standin.server.StandInItemMeta.class, "ItemMeta");
        registerClass(org.bukkit.potion.PotionEffect.class, "PotionEffect");
    }

    private final Class<? extends ConfigurationSerializable> clazz;

    protected ConfigurationSerialization(Class<? extends ConfigurationSerializable> clazz) {
        this.clazz = clazz;
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        ALIASES.put(alias, clazz);
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        return ALIASES.get(alias);
    }

    /**
     * The alias a class is registered under, else the alias of its nearest superclass that has
     * one (a kind of item meta is written as "ItemMeta" and read back by that class), else its
     * class name.
     */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        for (Class<?> type = clazz; type != null && ConfigurationSerializable.class.isAssignableFrom(type); type = type.getSuperclass()) {
            for (Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : ALIASES.entrySet()) {
                if (entry.getValue() == type && !entry.getKey().equals(type.getName())) return entry.getKey();
            }
        }
        return clazz.getName();
    }

    /** Builds the object the map's "==" key names; null when the type is unknown or the map does not fit it. */
    @SuppressWarnings("unchecked")
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object type = args.get(SERIALIZED_TYPE_KEY);
        if (type == null) {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(type.toString());
        if (clazz == null) {
            try {
                // Any serializable class is found by name here; Bukkit accepts only registered
                // classes.
                Class<?> found = Class.forName(type.toString());
                if (!ConfigurationSerializable.class.isAssignableFrom(found)) return null;
                clazz = (Class<? extends ConfigurationSerializable>) found;
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Specified class does not exist ('" + type + "')");
            }
        }
        return new ConfigurationSerialization(clazz).deserialize(args);
    }

    /** Tries, in order, a static deserialize(Map), a static valueOf(Map), then a constructor taking the map. */
    private ConfigurationSerializable deserialize(Map<String, ?> args) {
        for (String name : new String[] {"deserialize", "valueOf"}) {
            try {
                Method method = clazz.getDeclaredMethod(name, Map.class);
                if (Modifier.isStatic(method.getModifiers()) && clazz.isAssignableFrom(method.getReturnType())) {
                    method.setAccessible(true);
                    return (ConfigurationSerializable) method.invoke(null, args);
                }
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                // Throws here; Bukkit logs a failed deserialization and gives null.
                throw new IllegalStateException("Could not deserialize " + clazz.getName(), e);
            }
        }
        try {
            Constructor<? extends ConfigurationSerializable> constructor = clazz.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not deserialize " + clazz.getName(), e);
        }
    }
}
