/*
 * Keeps a set of strings in a JSON file named "internal" inside the plugin data folder, all in
 * static state. initialize must run before any other call. The file is read on the first contains,
 * add or remove, and each change is written through at once.
 */
package com.norsavo.phoenixduels.limbo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class StringKeyStore
{
    private static ServerPlugin plugin;

    private static File file;


    private static final Gson gson = new Gson();
    private static Set<String> keys;

    /**
     * Set once the file has been read, or the read has failed, so lazyLoad touches the disk at
     * most once.
     */
    private static boolean loaded = false;


    public static void initialize(ServerPlugin plugin)
    {
        StringKeyStore.plugin = plugin;
        StringKeyStore.file = new File(StringKeyStore.plugin.getDataFolder(), "internal");
        keys = new HashSet<>();
    }


    private static void lazyLoad()
    {
        if (!loaded)
        {
            if (file.exists())
            {
                try
                {
                    String json = new String(java.nio.file.Files.readAllBytes(file.toPath()));
                    // Gson returns null for an empty file, which the next line turns into an empty
                    // set.
                    keys = gson.fromJson(json, new TypeToken<Set<String>>(){}.getType());
                    if (keys == null)
                        keys = new HashSet<>();
                }
                catch (IOException | JsonParseException e)
                {
                    // An unreadable or malformed file is logged and treated as empty, and the next
                    // save overwrites it with the current set.
                    plugin.getLogger().error("Could not load keys from file: " + e.getMessage());
                    keys = new HashSet<>();
                }
            }
            else
            {
                keys = new HashSet<>();
            }

            loaded = true;
        }
    }


    public static boolean contains(String key)
    {
        lazyLoad();
        return keys.contains(key);
    }

    public static void add(String key)
    {
        lazyLoad();
        // HashSet.add returns false for a duplicate, so adding an existing key does not write the
        // file.
        if (keys.add(key))
        {
            save();
        }
    }

    public static void remove(String key)
    {
        lazyLoad();
        if (keys.remove(key))
        {
            save();
        }
    }


    private static void save()
    {
        try
        {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            // The whole set is written on each save. HashSet gives no fixed order, so the array
            // order in the file can vary between saves.
            String json = gson.toJson(keys);

            java.nio.file.Files.write(
                    file.toPath(),
                    json.getBytes()
            );
        }
        catch (IOException e)
        {
            plugin.getLogger().error("Could not save keys to file: " + e.getMessage());
        }
    }


}
