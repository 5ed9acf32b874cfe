package com.norsavo.phoenixduels.lib.common.services.services.database;

import java.util.Locale;

/**
 * The kinds of database a provider can open, as named by the type setting.
 */
public enum DatabaseType {
    SQLITE,
    MYSQL,
    MARIADB;

    /**
     * The type named by a setting, ignoring case.
     *
     * @throws IllegalArgumentException when the name is none of sqlite, mysql or mariadb
     */
    public static DatabaseType fromName(String name) {
        if (name != null) {
            for (DatabaseType type : values()) {
                // Locale.ROOT keeps the upper-casing the same in every locale. A null or blank
                // name gets the same exception as an unknown one.
                if (type.name().equals(name.trim().toUpperCase(Locale.ROOT)))
                    return type;
            }
        }
        throw new IllegalArgumentException("Unknown database type: " + name);
    }
}
