/*
 * Finds and instantiates the implementation class of an interface for the running server revision,
 * and caches the resolved constructor so later calls skip the class lookup. Each overload forwards
 * to the four-argument load and fills in an empty path or an empty constructor signature where
 * none is given. A failure during lookup or construction, including an unsupported server, prints
 * a stack trace and returns null, so callers must check the result.
 */
package com.norsavo.phoenixduels.lib.common.utils.version;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds version-specific implementations by reflection. The class name is the nms package, the
 * current ServerVersion package name, the optional sub-path, then the interface's simple name
 * plus "Impl".
 */
public class ClassNMSLoader {
    /**
     * Entries are added only after a successful lookup, so a class that failed to resolve is
     * looked up again on the next call.
     */
    private static final Map<String, Constructor<?>> constructorCache = new HashMap<>();

    public static <T> T load(Class<T> clazz) {
        return load(clazz, "", new Class[]{}, new Object[]{});
    }

    public static <T> T load(Class<T> clazz, String path) {
        return load(clazz, path, new Class[]{}, new Object[]{});
    }

    public static <T> T load(Class<T> clazz, Class<?> parameterType, Object parameter) {
        return load(clazz, "", parameterType, parameter);
    }

    public static <T> T load(Class<T> clazz, String path, Class<?> parameterType, Object parameter) {
        return load(clazz, path, new Class[]{parameterType}, new Object[]{parameter});
    }

    public static <T> T load(Class<T> clazz, Class<?>[] parametersTypes, Object[] parameters) {
        return load(clazz, "", parametersTypes, parameters);
    }

    public static <T> T load(Class<T> clazz, String path, Class<?>[] parametersTypes, Object[] parameters) {
        String key = generateCacheKey(clazz, path, parametersTypes);
        Constructor<?> constructor = constructorCache.get(key);
        if (constructor == null) {
            // For example, WorldEditAPI with path "worldedit" on a revision whose package name is
            // v1_21_R3 resolves to the class nms.v1_21_R3.worldedit.WorldEditAPIImpl under the
            // fixed prefix.
            try {
                // Uses getPackageName(), so constants may share an implementation package.
                constructor = Class.forName("com.norsavo.phoenixduels.lib.common.nms." + ServerVersion.getCurrent().getPackageName() + (path.isEmpty() ? "" : "." + path) + "." + clazz.getSimpleName() + "Impl").getConstructor(parametersTypes);
                constructorCache.put(key, constructor);
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }
        try {
            return (T) constructor.newInstance(parameters);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    private static String generateCacheKey(Class<?> clazz, String path, Class<?>[] parametersTypes) {
        // Arrays.hashCode folds in each parameter type in order, so the same types in a different
        // order give a different key, and an empty array contributes 1.
        return clazz.getName() + path + Arrays.hashCode(parametersTypes);
    }
}
