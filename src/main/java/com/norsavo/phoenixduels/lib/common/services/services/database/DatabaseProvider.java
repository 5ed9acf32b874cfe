package com.norsavo.phoenixduels.lib.common.services.services.database;

import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import lombok.Getter;

/**
 * An open database: a pool of JDBC connections and the executor that runs the writes queued by
 * repositories. SQLite keeps its file, database.db, in the plug-in's data folder (both editions);
 * MySQL and MariaDB are reached through the MariaDB driver, at the configured database name.
 */
public class DatabaseProvider {

    /**
     * How long close waits for queued writes to finish.
     */
    private static final long CLOSE_WAIT_SECONDS = 30;

    @Getter
    private final DatabaseType type;
    @Getter
    private final DatabaseConfiguration configuration;
    private final HikariDataSource dataSource;
    private final ExecutorService executor;

    /**
     * Opens the database the configuration names.
     *
     * @param dataFolder the folder that holds the SQLite file
     * @throws IllegalArgumentException when the type is unknown
     */
    public DatabaseProvider(File dataFolder, DatabaseConfiguration configuration) {
        this.configuration = configuration;
        this.type = DatabaseType.fromName(configuration.getType());

        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName("PhoenixDuels-" + type.name().toLowerCase());
        if (type == DatabaseType.SQLITE) {
            // Created so SQLite can make the file in a folder that does not exist yet. A false
            // result for an existing folder is expected.
            dataFolder.mkdirs();
            hikari.setDriverClassName("org.sqlite.JDBC");
            hikari.setJdbcUrl("jdbc:sqlite:" + new File(dataFolder, "database.db").getAbsolutePath());
            // One connection: SQLite allows a single writer, so writers queue on the pool.
            hikari.setMaximumPoolSize(1);
            // Keeps the one connection open between uses.
            hikari.setMinimumIdle(1);
        } else {
            hikari.setDriverClassName("org.mariadb.jdbc.Driver");
            String options = configuration.getJdbcUrlOptions();
            hikari.setJdbcUrl("jdbc:mariadb://" + configuration.getAddress() + ":" + configuration.getPort() + "/"
                    + configuration.getName() + (options == null || options.isEmpty() ? "" : "?" + options));
            hikari.setUsername(configuration.getUsername());
            hikari.setPassword(configuration.getPassword());
            // A configured size of 0 or less becomes 1.
            hikari.setMaximumPoolSize(Math.max(1, configuration.getMaximumPoolSize()));
            // Clamped to 0..pool size: 15 idle with a pool of 10 gives 10, and -3 gives 0.
            hikari.setMinimumIdle(Math.max(0, Math.min(configuration.getMinimumIdle(), configuration.getMaximumPoolSize())));
            hikari.setIdleTimeout(configuration.getIdleTimeout());
            hikari.setMaxLifetime(configuration.getMaxLifetime());
        }
        hikari.setConnectionTimeout(configuration.getConnectionTimeout());
        this.dataSource = new HikariDataSource(hikari);

        AtomicInteger threads = new AtomicInteger();
        // SQLite gets one writer for its one connection. Other types get half the pool, at least
        // one: a pool of 10 gives 5 writers and a pool of 1 gives 1. When each writer holds one
        // connection, writers take at most half the pool.
        int writers = type == DatabaseType.SQLITE ? 1 : Math.max(1, configuration.getMaximumPoolSize() / 2);
        this.executor = Executors.newFixedThreadPool(writers, runnable -> {
            // Threads are numbered from 1 in creation order.
            Thread thread = new Thread(runnable, "PhoenixDuels-database-" + threads.incrementAndGet());
            // Daemon threads don't keep the JVM alive; close still waits for queued writes.
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * The pool; null once the provider is closed.
     */
    public DataSource getDataSource() {
        return dataSource.isClosed() ? null : dataSource;
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Runs queued writes off the caller's thread.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * The timeout of a query in whole seconds (at least 1), from the fetch timeout setting.
     */
    public int getQueryTimeoutSeconds() {
        // Rounded up from milliseconds: 1500 gives 2, 1000 gives 1, and 0 gives 1.
        return (int) Math.max(1, (configuration.getFetchTimeout() + 999) / 1000);
    }

    /**
     * Replaces %prefix% with the configured table prefix and trims leading and trailing
     * underscores, so "%prefix%_users" with an empty prefix becomes "users".
     */
    public String formatTableName(String name) {
        String prefix = configuration.getTablePrefix();
        String formatted = name.replace("%prefix%", prefix == null ? "" : prefix);
        // Only the ends are trimmed: with prefix "duels_", "%prefix%_users" becomes
        // "duels__users".
        return formatted.replaceAll("^_+|_+$", "");
    }

    public boolean isClosed() {
        return dataSource.isClosed();
    }

    /**
     * Waits for the queued writes, then closes the pool.
     */
    public void close() throws SQLException {
        // Stops new writes but lets queued ones run. After 30 seconds, or if interrupted, running
        // writes are interrupted and queued ones are dropped.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(CLOSE_WAIT_SECONDS, TimeUnit.SECONDS))
                executor.shutdownNow();
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
        // The pool is closed last, so writes that run until then keep their connections.
        dataSource.close();
    }
}
