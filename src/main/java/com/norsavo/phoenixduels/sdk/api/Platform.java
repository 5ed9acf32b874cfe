package com.norsavo.phoenixduels.sdk.api;

import java.io.File;

/**
 * The server-side plug-in object that hosts an SDK plug-in: on Bukkit, the JavaPlugin that the
 * server loaded from plugin.yml.
 */
public interface Platform {

    String getName();

    /**
     * Where the hosting plug-in keeps its files.
     */
    File getDataFolder();
}
