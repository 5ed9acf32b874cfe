// Stand-in for the Bukkit API's NamespacedKey: a "namespace:key" name, lower case.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // No overall length limit is checked here, whereas Bukkit rejects keys whose
        // "namespace:key" text is 256 characters or longer.
        if (!NAMESPACE.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (!KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    /** A key in the plug-in's namespace (its name in lower case). */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "namespace:key", or "key" in the minecraft namespace; null when it is not a valid key. */
    public static NamespacedKey fromString(String string) {
        // Null or empty input gives null here, whereas Bukkit's fromString throws
        // IllegalArgumentException for it.
        if (string == null || string.isEmpty()) return null;
        String[] parts = string.toLowerCase(Locale.ROOT).split(":", -1);
        try {
            if (parts.length == 1) return minecraft(parts[0]);
            if (parts.length == 2) return new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]);
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey && ((NamespacedKey) o).namespace.equals(namespace) && ((NamespacedKey) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
