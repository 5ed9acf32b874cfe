package com.norsavo.phoenixduels.lib.common.utils.objects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Free-form values kept on an object under string keys (e.g. a player's last ping), safe to use
 * from several threads.
 */
public abstract class Metadatable {
    /**
     * ConcurrentHashMap holds no null keys or values. A null key throws, and a null value is
     * treated as removal.
     */
    private final Map<String, Object> metadata = new ConcurrentHashMap<>();

    /** Stores the value; null removes the key. */
    public void setMetadata(String key, Object value) {
        if (value == null) metadata.remove(key);
        else metadata.put(key, value);
    }

    public void removeMetadata(String key) {
        metadata.remove(key);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    /** The value under the key, or null when there is none. */
    public MetadataValue getMetadataOrNull(String key) {
        Object value = metadata.get(key);
        return value == null ? null : new MetadataValue(value);
    }

    /** The value under the key, or the default when there is none. */
    public MetadataValue getMetadataOrDefault(String key, Object defaultValue) {
        // With a null default the wrapper holds null: asInt gives 0 and asString gives "null".
        return new MetadataValue(metadata.getOrDefault(key, defaultValue));
    }

    /**
     * One stored value, read as the type the caller needs. Numbers convert between each other; a
     * missing or non-numeric value reads as 0.
     */
    public static final class MetadataValue {
        private final Object value;

        MetadataValue(Object value) {
            this.value = value;
        }

        public Object value() {
            return value;
        }

        public int asInt() {
            // intValue truncates and wraps: 3.9 reads 3, and 4294967301L (2^32 + 5) reads 5.
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        public long asLong() {
            return value instanceof Number ? ((Number) value).longValue() : 0L;
        }

        public double asDouble() {
            return value instanceof Number ? ((Number) value).doubleValue() : 0D;
        }

        public boolean asBoolean() {
            // Only a Boolean true counts; the string "true" reads false.
            return Boolean.TRUE.equals(value);
        }

        public String asString() {
            // A null value reads as the text "null".
            return String.valueOf(value);
        }
    }
}
