/*
 * Static holder for the plugin, scheduler and database provider used by the trims code, and for
 * one lazily built TrimsService. initialize() must run before the first getService() call, because
 * the service takes the provider and scheduler set at that moment. Calling initialize() again
 * later does not rebuild an existing service.
 */
package com.norsavo.phoenixduels.lib.common.trims;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerScheduler;

public final class TrimsContext {
    private static ServerPlugin plugin;
    private static ServerScheduler scheduler;
    private static DatabaseProvider databaseProvider;
    private static TrimsService service;

    public static void initialize(ServerPlugin plugin, ServerScheduler scheduler, DatabaseProvider databaseProvider) {
        TrimsContext.plugin = plugin;
        TrimsContext.scheduler = scheduler;
        TrimsContext.databaseProvider = databaseProvider;
    }

    public static ServerPlugin getPlugin() {
        return plugin;
    }

    public static ServerScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Synchronized so that first calls from several threads at once create only one service.
     */
    public static synchronized TrimsService getService() {
        if (service == null) {
            service = new TrimsService(databaseProvider, scheduler);
        }
        return service;
    }

    private TrimsContext() {
    }
}
