package com.norsavo.phoenixduels.lib.common.utils.api;

import com.google.gson.JsonObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends the server's statistics (plug-in, Java, system) under the server link's id, a minute
 * after start and then every 30 minutes. A send that fails is logged once and tried again later.
 */
public class ServerLinkMetrics {
    private static final long FIRST_DELAY_MINUTES = 1;
    private static final long INTERVAL_MINUTES = 30;

    private final JavaPlugin plugin;
    private final ServerLinkManager manager;
    private final Logger logger;
    private volatile boolean failing;
    private ScheduledExecutorService executor;

    public ServerLinkMetrics(JavaPlugin plugin, ServerLinkManager manager) {
        this.plugin = plugin;
        this.manager = manager;
        this.logger = plugin.getLogger();
    }

    public synchronized void start() {
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "PhoenixDuels-Metrics");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(this::send, FIRST_DELAY_MINUTES, INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    private void send() {
        JsonObject metrics = new JsonObject();
        metrics.addProperty("plugin", plugin.getName());
        metrics.addProperty("java_version", System.getProperty("java.version"));
        metrics.addProperty("os_name", System.getProperty("os.name"));
        metrics.addProperty("os_arch", System.getProperty("os.arch"));
        metrics.addProperty("cores", Runtime.getRuntime().availableProcessors());
        metrics.addProperty("linked", manager.isLinked());
        try {
            manager.getClient().sendMetrics(manager.getServerId(), metrics);
            failing = false;
        } catch (Throwable ex) {
            if (!failing) logger.warning("Could not send the server statistics to " + NorsaVoAPI.baseUrl() + ": " + ex.getMessage());
            failing = true;
        }
    }
}
