package com.norsavo.phoenixduels.lib.common.utils.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * Keeps track of whether this server is linked to an owner's account. The link state is asked
 * from the API on start and every 30 minutes, and every 10 seconds for {@link #POLL_WINDOW_MILLIS}
 * after a link code was handed out. It is known only from the API's answers, never from a file:
 * until the API says so, the server is not linked. The server's id is kept in the data folder.
 */
public class ServerLinkManager {
    /** How long after a code request the link state is polled; also how long a code is taken to live. */
    public static final long POLL_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final long POLL_SECONDS = 10;
    private static final long CHECK_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private static final String ID_FILE = "server-link.id";

    @Getter private final ServerLinkClient client;
    private final File dataFolder;
    private final Logger logger;

    private volatile boolean linked;
    private volatile Consumer<ServerLinkManager> onChange;
    private volatile long pollUntil;
    private volatile long nextCheck;
    private volatile boolean failing;
    private String serverId;
    private ScheduledExecutorService executor;

    public ServerLinkManager(String productId, File dataFolder, Logger logger) {
        this.client = new ServerLinkClient(productId);
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Called, off the main thread, when the link state changes. */
    public ServerLinkManager onChange(Consumer<ServerLinkManager> callback) {
        this.onChange = callback;
        return this;
    }

    public boolean isLinked() {
        return linked;
    }

    public synchronized void start() {
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "PhoenixDuels-ServerLink");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(this::tick, 0, POLL_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    /** Asks for a link code; completes with the API's failure when it can't be had. */
    public CompletableFuture<ServerLinkClient.LinkCode> requestCode(String motd) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                ServerLinkClient.LinkCode code = client.requestCode(getServerId(), motd);
                pollUntil = System.currentTimeMillis() + POLL_WINDOW_MILLIS;
                return code;
            } catch (Exception ex) {
                throw new CompletionException(ex);
            }
        });
    }

    /** This server's id, made and saved in the data folder on first use. */
    public synchronized String getServerId() {
        if (serverId != null) return serverId;
        File file = new File(dataFolder, ID_FILE);
        try {
            if (file.isFile()) {
                String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!saved.isEmpty()) return serverId = saved;
            }
            serverId = UUID.randomUUID().toString();
            dataFolder.mkdirs();
            Files.write(file.toPath(), serverId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // Kept for this run; the next start makes another one.
            if (serverId == null) serverId = UUID.randomUUID().toString();
            logger.warning("Could not save the server link id in " + file + ": " + ex.getMessage());
        }
        return serverId;
    }

    private void tick() {
        long now = System.currentTimeMillis();
        if (now < nextCheck && now > pollUntil) return;
        nextCheck = now + CHECK_MILLIS;
        try {
            boolean state = client.isLinked(getServerId());
            if (failing) logger.info("The server link service can be reached again.");
            failing = false;
            if (state == linked) return;
            linked = state;
            Consumer<ServerLinkManager> callback = onChange;
            if (callback != null) callback.accept(this);
        } catch (Throwable ex) {
            // Reported once until it works again; the state stays as it was.
            if (!failing) logger.warning("Could not reach the server link service at " + NorsaVoAPI.baseUrl() + ": " + ex.getMessage());
            failing = true;
        }
    }
}
