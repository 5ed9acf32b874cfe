/*
 * Holds the plug-in's shared services in static fields. enable builds fresh database, hologram and
 * storage services. The getters hand these out, and they throw until enable has run or once
 * disable has cleared them. disable despawns holograms, saves and unloads storage, then closes the
 * databases and empties every field.
 */
package com.norsavo.phoenixduels.lib.common.services;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseService;
import com.norsavo.phoenixduels.lib.common.services.services.hologram.HologramService;
import com.norsavo.phoenixduels.lib.common.services.services.storage.StorageService;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * The shared services of the plug-in. enable must run before a service is used; disable closes
 * what the services still hold open.
 */
public final class Services {

    private static ServerPlugin plugin;
    private static DatabaseService databaseService;
    private static HologramService hologramService;
    private static StorageService storageService;

    private Services() {
    }

    /**
     * Calling enable again replaces the services without disabling the old ones first.
     */
    public static synchronized void enable(ServerPlugin owner) {
        plugin = owner;
        databaseService = new DatabaseService();
        hologramService = new HologramService();
        storageService = new StorageService();
    }

    /**
     * Databases close after holograms and storage are finished. The null checks let disable run
     * before enable, or run twice, without failing.
     */
    public static synchronized void disable() {
        if (hologramService != null)
            hologramService.despawnAll();
        if (storageService != null)
            storageService.saveAndUnloadAll();
        hologramService = null;
        storageService = null;
        if (databaseService != null)
            databaseService.closeAll();
        databaseService = null;
        plugin = null;
    }

    /**
     * @throws IllegalStateException before enable
     */
    public static DatabaseService getDatabaseService() {
        return require(databaseService);
    }

    /**
     * @throws IllegalStateException before enable
     */
    public static HologramService getHologramService() {
        return require(hologramService);
    }

    /**
     * @throws IllegalStateException before enable
     */
    public static StorageService getStorageService() {
        return require(storageService);
    }

    /**
     * A null field means enable has not run, or disable has cleared it.
     */
    private static <S> S require(S service) {
        if (service == null)
            throw new IllegalStateException("Services are not enabled");
        return service;
    }
}
