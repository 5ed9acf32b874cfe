package com.norsavo.phoenixduels.lib.common.services.services.database;

import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens database providers and closes those still open when the services are disabled.
 */
public class DatabaseService {

    /**
     * Every provider made here is kept so closeAll can reach it. Callers are not expected to close
     * providers themselves.
     */
    private final List<DatabaseProvider> providers = new ArrayList<>();

    /**
     * Opens the database the configuration names; SQLite's file goes to the plug-in's data folder.
     */
    public synchronized DatabaseProvider createProvider(ServerPlugin plugin, DatabaseConfiguration configuration) {
        DatabaseProvider provider = new DatabaseProvider(plugin.getDataFolder(), configuration);
        providers.add(provider);
        return provider;
    }

    /**
     * Closes every provider that is still open.
     */
    public synchronized void closeAll() {
        for (DatabaseProvider provider : providers) {
            // A provider closed elsewhere is skipped, so it is not closed twice.
            if (provider.isClosed())
                continue;
            try {
                provider.close();
            } catch (SQLException ignored) {
                // The pool is closed either way; there is nothing left to do with it.
            }
        }
        // Emptied so a second closeAll finds nothing to close.
        providers.clear();
    }
}
