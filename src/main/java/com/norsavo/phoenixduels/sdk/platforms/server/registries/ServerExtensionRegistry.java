/*
 * Keeps extensions in the order they were registered and calls load or unload on each in turn; a
 * failure is logged with the extension's class name and does not stop the others.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extensions: parts of the plug-in that are loaded and unloaded with its hooks.
 */
public class ServerExtensionRegistry {
    private final ServerPlugin plugin;
    /**
     * A copy-on-write list, so an extension registered while a loop runs does not disturb it; the
     * loop goes on over the list as it was when it began.
     */
    private final List<Extension> extensions = new CopyOnWriteArrayList<>();

    public ServerExtensionRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerExtension(Extension extension) {
        extensions.add(extension);
    }

    public void loadExtensions() {
        for (Extension extension : extensions) {
            try {
                extension.load();
            } catch (Exception | LinkageError ex) {
                plugin.getLogger().error("Could not load the extension " + extension.getClass().getSimpleName(), ex);
            }
        }
    }

    public void unloadExtensions() {
        // Unloading also runs in registration order, not in reverse.
        for (Extension extension : extensions) {
            try {
                extension.unload();
            } catch (Exception | LinkageError ex) {
                plugin.getLogger().error("Could not unload the extension " + extension.getClass().getSimpleName(), ex);
            }
        }
    }

    public interface Extension {
        void load() throws Exception;

        void unload() throws Exception;
    }
}
