/*
 * Database connection and connection-pool settings, one field per key, each bound by @ConfigField
 * to a path in the configuration, with the field initializers as starting values; Lombok generates
 * a getter and setter for every field.
 */
package com.norsavo.phoenixduels.configurations;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class DatabaseConfigurationSettings implements DatabaseConfiguration {
    @ConfigField(path = "type")
    private String type = "sqlite";
    @ConfigField(path = "address")
    private String address = "localhost";
    @ConfigField(path = "name")
    private String name = "phoenixduels_db";
    @ConfigField(path = "port")
    private int port = 3306;
    @ConfigField(path = "username")
    private String username = "phoenixuser";
    @ConfigField(path = "password")
    private String password = "phoenixpassword";
    @ConfigField(path = "table-prefix")
    private String tablePrefix = "";
    /**
     * The options are one query-style string of key=value pairs joined by '&', kept as a single
     * value rather than as separate fields.
     */
    @ConfigField(path = "jdbc-url-options")
    private String jdbcUrlOptions = "createDatabaseIfNotExist=true&useSSL=false&characterEncoding=UTF-8";
    /**
     * Keys from here on sit under a hikari section; if the long values are read as milliseconds,
     * as HikariCP's settings of these names are, 600000 is ten minutes, 1800000 thirty minutes and
     * 30000 thirty seconds.
     */
    @ConfigField(path = "hikari.maximumPoolSize")
    private int maximumPoolSize = 20;
    @ConfigField(path = "hikari.minimumIdle")
    private int minimumIdle = 5;
    @ConfigField(path = "hikari.idleTimeout")
    private long idleTimeout = 600000L;
    @ConfigField(path = "hikari.maxLifetime")
    private long maxLifetime = 1800000L;
    @ConfigField(path = "hikari.connectionTimeout")
    private long connectionTimeout = 30000L;
    @ConfigField(path = "hikari.fetch-timeout")
    private long fetchTimeout = 5000L;

}
