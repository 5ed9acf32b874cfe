/*
 * Describes how the plug-in reaches its database, with pool sizes and timeouts. sqlite() supplies
 * fixed settings for a local SQLite database. That database has no address, port or credentials,
 * so those getters return null or 0.
 */
package com.norsavo.phoenixduels.sdk.api.config;

/**
 * Where and how the plug-in's database is reached. Timeouts are in milliseconds.
 */
public interface DatabaseConfiguration {

    /**
     * sqlite, mysql or mariadb.
     */
    String getType();

    String getAddress();

    String getName();

    int getPort();

    String getUsername();

    String getPassword();

    String getTablePrefix();

    String getJdbcUrlOptions();

    int getMaximumPoolSize();

    int getMinimumIdle();

    long getIdleTimeout();

    long getMaxLifetime();

    long getConnectionTimeout();

    long getFetchTimeout();

    /**
     * An SQLite database in the plug-in's data folder, without a table prefix.
     */
    static DatabaseConfiguration sqlite() {
        // Each call builds a new anonymous instance whose getters all return constants, so these
        // settings cannot change while the server runs.
        return new DatabaseConfiguration() {
            public String getType() { return "sqlite"; }
            public String getAddress() { return null; }
            public String getName() { return "database"; }
            public int getPort() { return 0; }
            public String getUsername() { return null; }
            public String getPassword() { return null; }
            public String getTablePrefix() { return ""; }
            public String getJdbcUrlOptions() { return ""; }
            // The maximum and minimum pool sizes are both 1, so a single connection is asked for.
            public int getMaximumPoolSize() { return 1; }
            public int getMinimumIdle() { return 1; }
            // 600000 ms is 10 minutes; the lifetime below, 1800000 ms, is 30 minutes.
            public long getIdleTimeout() { return 600000L; }
            public long getMaxLifetime() { return 1800000L; }
            // 30000 ms is 30 seconds; the fetch timeout below, 5000 ms, is 5 seconds.
            public long getConnectionTimeout() { return 30000L; }
            public long getFetchTimeout() { return 5000L; }
        };
    }
}
