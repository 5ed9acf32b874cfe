// Stand-in for the Bukkit API's io Wrapper: the serializable form of a ConfigurationSerializable inside an object stream.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

class Wrapper<T extends Map<String, ?> & Serializable> implements Serializable {
    // Fixed so that streams written by the server's own Wrapper read back.
    private static final long serialVersionUID = -986209235411767547L;

    final T map;

    private Wrapper(T map) {
        this.map = map;
    }

    /** The object's map with its type under "==", as the stream stores it. */
    static Wrapper<LinkedHashMap<String, Object>> newWrapper(ConfigurationSerializable obj) {
        // Bukkit's own Wrapper builds an ImmutableMap, which rejects a repeated "==" key; here
        // putAll overwrites it.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(obj.getClass()));
        map.putAll(obj.serialize());
        return new Wrapper<>(map);
    }
}
