package com.norsavo.phoenixduels.lib.common.utils.configuration;

import com.norsavo.phoenixduels.api.DuelsPlugin;
import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A plug-in over a temporary data folder whose log lines are kept for the tests.
 */
public class TestPlugin extends ServerPlugin implements DuelsPlugin {
    public final List<String> logged;

    public TestPlugin(File dataFolder) {
        this(new Original(dataFolder));
    }

    private TestPlugin(Original original) {
        super(original);
        this.logged = original.logged;
    }

    @Override
    public PluginConfiguration getConfiguration() {
        return null;
    }

    @Override
    public ServerEventBus getEventBus() {
        return null;
    }

    private static final class Original extends JavaPlugin {
        private final File dataFolder;
        private final List<String> logged = new CopyOnWriteArrayList<>();
        private final Logger logger = Logger.getAnonymousLogger();

        Original(File dataFolder) {
            this.dataFolder = dataFolder;
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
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
    }
}
