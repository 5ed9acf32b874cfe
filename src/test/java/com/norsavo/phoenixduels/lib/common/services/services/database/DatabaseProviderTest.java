/*
 * Checks two DatabaseProvider rules over a temporary folder. With the default SQLite
 * configuration, "%prefix%_" disappears entirely from a table name. A configuration reporting a
 * type the provider does not know makes the constructor throw.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseProviderTest {

    @TempDir
    File folder;

    @Test
    void emptyPrefixLeavesNoStraySeparator() throws Exception {
        DatabaseProvider provider = new DatabaseProvider(folder, DatabaseConfiguration.sqlite());
        // The expected name has no leading underscore, so the separator after %prefix% goes
        // together with it.
        assertEquals("duels_player_table", provider.formatTableName("%prefix%_duels_player_table"));
        provider.close();
    }

    @Test
    void unknownTypeIsRefused() {
        DatabaseConfiguration base = DatabaseConfiguration.sqlite();
        // The proxy answers getType with an unsupported type and forwards every other call to the
        // default configuration, so the type is the only difference.
        DatabaseConfiguration oracle = (DatabaseConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DatabaseConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getType") ? "oracle" : method.invoke(base, args));
        assertThrows(IllegalArgumentException.class, () -> new DatabaseProvider(folder, oracle));
    }
}
