/*
 * Static holder for the WorldEdit API adapter. initialize creates the implementation and
 * initializes it with the plugin. getApi returns that instance and throws a NullPointerException
 * with a message if initialize has not run. isAsyncAllowed reports whether FastAsyncWorldEdit is
 * loaded.
 */
package com.norsavo.phoenixduels.limbo.hooks.worldedit;

import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WorldEditAPI;
import com.norsavo.phoenixduels.lib.common.worldedit.newest.WorldEditAPIImpl;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldEdit {

    private static WorldEditAPI INSTANCE;

    public static void initialize(JavaPlugin plugin) {
        INSTANCE = new WorldEditAPIImpl();
        INSTANCE.initialize(plugin);
    }

    public static WorldEditAPI getApi() {
        return Objects.requireNonNull(INSTANCE, "WorldEdit not installed or component not initialized");
    }

    public static boolean isAsyncAllowed() {
        return Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") != null;
    }

}
