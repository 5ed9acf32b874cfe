/*
 * Builds an SDK server plug-in whose data folder is a folder the test chooses. The plug-in is
 * backed by a JavaPlugin prepared from a small inline description. installServer gives Bukkit a
 * proxy server that answers only plug-in lookups by name.
 */
package com.norsavo.phoenixduels.sdk;

import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A plug-in on the SDK whose data folder is a test folder, and a server that only knows which
 * plug-ins are installed.
 */
public class TestServerPlugin extends ServerPlugin {

    public TestServerPlugin(File dataFolder) {
        // FolderPlugin.create runs as the argument to super, so the folder is already set on the
        // plug-in that ServerPlugin receives.
        super(FolderPlugin.create(dataFolder));
    }

    @Override
    public PluginConfiguration getConfiguration() {
        // There is no configuration, so any caller that reads it gets null.
        return null;
    }

    /**
     * Installs a server on which exactly the given plug-ins are present (by name).
     */
    public static void installServer(Map<String, Plugin> plugins) {
        // Dynamic proxies implement the large Bukkit interfaces with just the one method each that
        // the tests need. Any other call throws UnsupportedOperationException naming the method,
        // so an unexpected use fails at once.
        PluginManager manager = (PluginManager) Proxy.newProxyInstance(TestServerPlugin.class.getClassLoader(),
                new Class<?>[]{PluginManager.class}, (proxy, method, args) -> {
                    // A name that is not in the map gives null, as for a plug-in that is not
                    // installed.
                    if (method.getName().equals("getPlugin")) return plugins.get((String) args[0]);
                    throw new UnsupportedOperationException(method.getName());
                });
        Server server = (Server) Proxy.newProxyInstance(TestServerPlugin.class.getClassLoader(),
                new Class<?>[]{Server.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPluginManager")) return manager;
                    throw new UnsupportedOperationException(method.getName());
                });
        // From here on, Bukkit's static accessors go to this proxy server.
        Bukkit.setServer(server);
    }

    private static final class FolderPlugin extends JavaPlugin {

        static FolderPlugin create(File dataFolder) {
            // The description and folder are prepared before the instance is constructed. The YAML
            // holds only name, version and main.
            JavaPlugin.prepare(new PluginDescriptionFile(new ByteArrayInputStream(
                    "name: TestPlugin\nversion: '1.0'\nmain: test.Main\n".getBytes(StandardCharsets.UTF_8))), dataFolder);
            return new FolderPlugin();
        }
    }
}
