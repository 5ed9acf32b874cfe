/*
 * Checks MetadataVanishHookProvider through a ServerHookRegistry built on a TestServerPlugin.
 * installServer sets which plugins the server reports, then the provider is registered and
 * loadHooks runs. With no plugins, the provider is enabled and its MetadataVanishHook answers
 * VanishHook lookups. With an enabled plugin installed under the name given below, the provider
 * stays off and the lookup throws.
 */
package com.norsavo.phoenixduels.limbo.hooks.vanish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.sdk.TestServerPlugin;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Collections;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetadataVanishHookProviderTest {

    @TempDir
    Path dataFolder;

    @Test
    void loadsAsTheVanishHookWithoutEssentials() {
        // installServer comes first in both tests, so hook loading sees the plugin map given here.
        TestServerPlugin.installServer(Collections.emptyMap());
        ServerHookRegistry hooks = new TestServerPlugin(dataFolder.toFile()).getHookRegistry();
        hooks.registerProvider(new MetadataVanishHookProvider());
        hooks.loadHooks();

        assertTrue(hooks.isHookEnabled(MetadataVanishHookProvider.class));
        assertInstanceOf(MetadataVanishHook.class, hooks.getHook(VanishHook.class));
    }

    @Test
    void staysOffWhenEssentialsIsInstalled() {
        // The proxy answers isEnabled with true and any other call with the name string, so
        // getName gives that name.
        Plugin essentials = (Plugin) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Plugin.class},
                (proxy, method, args) -> method.getName().equals("isEnabled") ? Boolean.TRUE : "Essentials");
        TestServerPlugin.installServer(Collections.singletonMap("Essentials", essentials));
        ServerHookRegistry hooks = new TestServerPlugin(dataFolder.toFile()).getHookRegistry();
        hooks.registerProvider(new MetadataVanishHookProvider());
        hooks.loadHooks();

        // The provider stays disabled only because an enabled plugin is registered under that
        // name.
        assertFalse(hooks.isHookEnabled(MetadataVanishHookProvider.class));
        // Duels.isVanishHookAvailable() relies on this exception.
        assertThrows(IllegalStateException.class, () -> hooks.getHook(VanishHook.class));
    }
}
