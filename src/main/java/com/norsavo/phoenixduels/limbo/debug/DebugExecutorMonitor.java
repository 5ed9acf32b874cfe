/*
 * Writes debug messages to a dedicated debug.log file in the plugin data folder, but only while
 * the global debug flag is on, and can log snapshots of the shared async executor on a repeating
 * schedule. The constructor builds a named logger, detaches it from parent handlers and attaches
 * an appending file handler. Each stats line goes through debug(), so the flag gates it too.
 * close() releases the file handler when the plugin shuts down.
 */
package com.norsavo.phoenixduels.limbo.debug;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class DebugExecutorMonitor {
    private final ServerPlugin plugin;
    private final Logger debugLogger;
    private FileHandler fileHandler;

    public DebugExecutorMonitor(ServerPlugin plugin) {
        this.plugin = plugin;
        this.debugLogger = Logger.getLogger(plugin.getName() + "-Debugger");
        // Without this, every debug line would also reach the parent loggers; with it, the file
        // handler below is the only output.
        debugLogger.setUseParentHandlers(false);
        try {
            File debugLogFile = new File(plugin.getDataFolder(), "debug.log");
            if (!debugLogFile.exists()) {
                // Creates the data folder first, because createNewFile fails when the parent
                // directory is missing.
                debugLogFile.getParentFile().mkdirs();
                debugLogFile.createNewFile();
            }
            // The second argument makes the handler append, so debug.log keeps earlier entries
            // across restarts.
            fileHandler = new FileHandler(debugLogFile.getAbsolutePath(), true);
            fileHandler.setFormatter(new SimpleFormatter());
            debugLogger.addHandler(fileHandler);
        } catch (IOException e) {
            // On failure fileHandler stays null and the logger has no handlers, so debug messages
            // are silently dropped and close() has nothing to release.
            plugin.getLogger().warn("Could not create debug.log file handler", e);
        }
    }

    public void debug(String message) {
        if (Duels.isDebugEnabled()) {
            debugLogger.info(message);
        }
    }

    public void logExecutorStats() {
        try {
            // Assumes the async service is a ThreadPoolExecutor; a ClassCastException or any other
            // failure is caught below and recorded as a one-line message.
            ThreadPoolExecutor exec = (ThreadPoolExecutor) Utilities.getAsyncService();
            String stats = String.format(
                "Executor stats - Active: %d, PoolSize: %d, LargestPoolSize: %d, CompletedTasks: %d, TaskCount: %d, QueueSize: %d",
                exec.getActiveCount(),
                exec.getPoolSize(),
                exec.getLargestPoolSize(),
                exec.getCompletedTaskCount(),
                exec.getTaskCount(),
                exec.getQueue().size()
            );
            debug(stats);
        } catch (Exception e) {
            debug("Failed to log executor stats: " + e.getMessage());
        }
    }

    public void startPeriodicLogging() {
        // Starts at once and repeats with a period of 100 in the scheduler's units; the task keeps
        // running when debug is off, but writes nothing then.
        plugin.getScheduler().scheduleAsync(this::logExecutorStats, 0L, 100L);
    }

    public void close() {
        if (fileHandler != null) fileHandler.close();

    }
}
