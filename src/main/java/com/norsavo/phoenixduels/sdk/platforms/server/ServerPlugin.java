package com.norsavo.phoenixduels.sdk.platforms.server;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The base of a plug-in built on the SDK. It wraps the server's plug-in object, the original,
 * which the server loaded from plugin.yml.
 */
public abstract class ServerPlugin implements Plugin {
    protected final JavaPlugin original;
    private final ServerLogger logger;

    protected ServerPlugin(JavaPlugin original) {
        this.original = original;
        this.logger = new ServerLogger(original.getLogger());
    }

    public JavaPlugin getOriginal() {
        return original;
    }

    public File getDataFolder() {
        return original.getDataFolder();
    }

    public ServerLogger getLogger() {
        return logger;
    }
}
