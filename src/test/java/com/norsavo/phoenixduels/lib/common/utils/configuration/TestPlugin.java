/*
 * Builds a ServerPlugin for tests around a private JavaPlugin subclass. That subclass serves a
 * given data folder, turns each log record into a line in a list, and reads resources from a map.
 * The public constructor creates the inner plugin and hands it to the ServerPlugin base. Through
 * the private constructor, the same object also supplies the two public fields, so tests see the
 * same list and map the plugin writes to and reads from.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration;

import com.norsavo.phoenixduels.api.DuelsPlugin;
import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A plug-in over a temporary data folder whose log lines are kept for the tests.
 */
public class TestPlugin extends ServerPlugin implements DuelsPlugin {
    /**
     * Filled by the logger's handler with lines made of level, space and message: a WARNING record
     * "Missing file" becomes "WARNING Missing file". Being copy-on-write, the list can be read
     * while other threads log.
     */
    public final List<String> logged;
    /**
     * The files the plug-in's jar would hold, by path.
     */
    public final Map<String, String> resources;

    public TestPlugin(File dataFolder) {
        // Going through the private constructor lets one inner instance go to super and also
        // supply the shared collections.
        this(new Original(dataFolder));
    }

    private TestPlugin(Original original) {
        super(original);
        this.logged = original.logged;
        this.resources = original.resources;
    }

    @Override
    public PluginConfiguration getConfiguration() {
        // Both overrides return null, so code reached through this plugin must not need a
        // configuration or an event bus.
        return null;
    }

    @Override
    public ServerEventBus getEventBus() {
        return null;
    }

    // The plug-in's life-cycle steps, which the SDK's plug-in base declares: nothing to do here.
    public void onInit() {
    }

    public void onLoad() {
    }

    public void onUnload() {
    }

    public void onReload() {
    }

    private static final class Original extends JavaPlugin {
        private final File dataFolder;
        private final List<String> logged = new CopyOnWriteArrayList<>();
        private final Map<String, String> resources = new ConcurrentHashMap<>();
        private final Logger logger = Logger.getAnonymousLogger();

        Original(File dataFolder) {
            this.dataFolder = dataFolder;
            // Without parent handlers, records go only to the handler below and not to the
            // console.
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // getMessage gives the raw message, so any {0} parameters stay unformatted in
                    // the stored line.
                    logged.add(record.getLevel() + " " + record.getMessage());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        }

        @Override
        public File getDataFolder() {
            return dataFolder;
        }

        @Override
        public Logger getLogger() {
            return logger;
        }

        @Override
        public InputStream getResource(String filename) {
            String text = resources.get(filename);
            // A name missing from the map gives null, as JavaPlugin.getResource does for a file
            // absent from the jar. Found text is encoded as UTF-8.
            return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
