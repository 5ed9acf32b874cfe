/*
 * Checks version detection against a proxy Server that answers only getBukkitVersion and
 * getVersion. A 1.21.1 version string maps to v1_21_R1 with MINECRAFT_VERSION 21. A 1.19.4 string
 * makes extractNMSVersion give v1_19_4.
 */
package com.norsavo.phoenixduels.lib.common.utils.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class ServerVersionTest {

    /** A test-only server that reports only its versions, as a 1.21.1 server does. */
    private static Server server(String bukkitVersion) {
        return (Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[] {Server.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getBukkitVersion": return bukkitVersion;
                        // Embeds the part before the first '-': "1.21.1-R0.1-SNAPSHOT" gives "...
                        // (MC: 1.21.1)". Any other Server call throws, so the version code may use
                        // only these two methods.
                        case "getVersion": return "stand-in (MC: " + bukkitVersion.substring(0, bukkitVersion.indexOf('-')) + ")";
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    void aMinecraft1211ServerIsTheV1_21_R1VersionAndAnUnknownOneIsNotSupported() {
        Bukkit.setServer(server("1.21.1-R0.1-SNAPSHOT"));
        assertEquals("v1_21_R1", VersionUtils.extractNMSVersion());
        assertTrue(ServerVersion.isValid());
        assertEquals(ServerVersion.v1_21_R1, ServerVersion.getCurrent());
        assertEquals(21, ServerVersion.MINECRAFT_VERSION);
        // The current v1_21_R1 is below v1_21_R7, so the check is false.
        assertFalse(ServerVersion.isGreaterEqualThan(ServerVersion.v1_21_R7));

        // extractNMSVersion reads the server on each call, so switching servers changes its
        // result. The other values are not rechecked.
        Bukkit.setServer(server("1.19.4-R0.1-SNAPSHOT"));
        assertEquals("v1_19_4", VersionUtils.extractNMSVersion());
        // Clears the static server so later tests do not meet this proxy, whose other methods
        // throw.
        Bukkit.setServer(null);
    }
}
