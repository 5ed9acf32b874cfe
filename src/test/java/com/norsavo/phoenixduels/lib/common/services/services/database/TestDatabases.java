/*
 * Builds DatabaseProvider instances for tests. sqliteWithPrefix wraps the default SQLite
 * configuration and changes only the table prefix. open passes that configuration, together with a
 * caller's folder, to the provider.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database;

import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;

import java.io.File;

/**
 * SQLite databases in a test folder, with a table prefix so that %prefix% is exercised.
 */
public final class TestDatabases {

    /**
     * Returned by getTablePrefix of every configuration this class builds.
     */
    public static final String PREFIX = "test";

    private TestDatabases() {
    }

    /**
     * Every getter except getTablePrefix forwards to one default configuration, read when this
     * method runs, so type, pool sizes and timeouts stay those of sqlite().
     */
    public static DatabaseConfiguration sqliteWithPrefix() {
        DatabaseConfiguration base = DatabaseConfiguration.sqlite();
        return new DatabaseConfiguration() {
            public String getType() { return base.getType(); }
            public String getAddress() { return base.getAddress(); }
            public String getName() { return base.getName(); }
            public int getPort() { return base.getPort(); }
            public String getUsername() { return base.getUsername(); }
            public String getPassword() { return base.getPassword(); }
            public String getTablePrefix() { return PREFIX; }
            public String getJdbcUrlOptions() { return base.getJdbcUrlOptions(); }
            public int getMaximumPoolSize() { return base.getMaximumPoolSize(); }
            public int getMinimumIdle() { return base.getMinimumIdle(); }
            public long getIdleTimeout() { return base.getIdleTimeout(); }
            public long getMaxLifetime() { return base.getMaxLifetime(); }
            public long getConnectionTimeout() { return base.getConnectionTimeout(); }
            public long getFetchTimeout() { return base.getFetchTimeout(); }
        };
    }

    /**
     * The tests that call this close the returned provider themselves. The folder is passed
     * straight to the provider.
     */
    public static DatabaseProvider open(File folder) {
        return new DatabaseProvider(folder, sqliteWithPrefix());
    }
}
