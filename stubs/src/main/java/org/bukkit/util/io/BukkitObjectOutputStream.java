// Stand-in for the Bukkit API's BukkitObjectOutputStream: an object stream that also writes ConfigurationSerializable objects.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        enableReplaceObject(true);
    }

    /** Writes a ConfigurationSerializable that is not Serializable as its wrapped map. */
    @Override
    protected Object replaceObject(Object obj) throws IOException {
        if (!(obj instanceof Serializable) && obj instanceof ConfigurationSerializable) {
            return Wrapper.newWrapper((ConfigurationSerializable) obj);
        }
        return super.replaceObject(obj);
    }
}
