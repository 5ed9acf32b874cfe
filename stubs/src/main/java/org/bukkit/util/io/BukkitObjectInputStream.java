// Stand-in for the Bukkit API's BukkitObjectInputStream: an object stream that reads ConfigurationSerializable objects back.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.bukkit.configuration.serialization.ConfigurationSerialization;

public class BukkitObjectInputStream extends ObjectInputStream {
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
        enableResolveObject(true);
    }

    /** Turns each wrapped map back into the object its "==" key names. */
    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof Wrapper) {
            try {
                Object result = ConfigurationSerialization.deserializeObject(((Wrapper<?>) obj).map);
                if (result == null) throw new IOException("Failed to deserialize object");
                return result;
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new IOException("Failed to deserialize object", e);
            }
        }
        return super.resolveObject(obj);
    }
}
