package com.norsavo.phoenixduels.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * Checks the vendor's API for newer builds of a product, on start and then every few hours, and
 * remembers in the data folder which version ran last, to tell when the plug-in was just updated.
 * A check that can't reach the API is logged once and tried again at the next check.
 */
public class UpdateNotifier {
    private static final long CHECK_INTERVAL_HOURS = 6;
    /** How long a fetched version list is reused, so a screen reading it twice asks once. */
    private static final long CACHE_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static final String LAST_VERSION_FILE = ".last-version";

    private final String productId;
    @Getter private final String currentVersionTag;
    @Getter private final ProductVersion currentVersion;
    private final Logger logger;

    /** The version that ran before this one, when this start is the first of a newer version. */
    @Getter private final String previousVersion;
    @Getter private final boolean justUpdated;
    private final Set<UUID> updatedNoticeClaims = ConcurrentHashMap.newKeySet();

    /** The newest published tag, or null until a check found one. */
    @Getter private volatile String latest;
    private volatile String announced;
    private volatile String productUrl;
    private volatile boolean failing;
    private volatile Consumer<UpdateNotifier> onUpdateFound;

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;
    private CompletableFuture<List<ReleasedVersion>> cached;
    private long cachedAt;

    public UpdateNotifier(String productId, String currentVersion, File dataFolder, Logger logger) {
        this.productId = productId;
        this.currentVersionTag = currentVersion;
        this.currentVersion = new ProductVersion(currentVersion);
        this.logger = logger;

        File file = new File(dataFolder, LAST_VERSION_FILE);
        String previous = null;
        try {
            if (file.isFile()) previous = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            // The folder is not made here: whether it exists yet tells a first start apart.
            if (dataFolder.isDirectory()) Files.write(file.toPath(), currentVersion.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not read or write " + file, ex);
        }
        this.justUpdated = previous != null && !previous.isEmpty()
                && this.currentVersion.compareTo(new ProductVersion(previous)) > 0;
        this.previousVersion = justUpdated ? previous : null;
    }

    /** Called, off the main thread, each time a check finds a newer version than the last announced. */
    public UpdateNotifier onUpdateFound(Consumer<UpdateNotifier> callback) {
        this.onUpdateFound = callback;
        return this;
    }

    public synchronized void start() {
        if (task != null) return;
        task = executor().scheduleWithFixedDelay(this::check, 0, CHECK_INTERVAL_HOURS, TimeUnit.HOURS);
    }

    public synchronized void stop() {
        if (executor != null) executor.shutdownNow();
        executor = null;
        task = null;
    }

    public boolean needUpdate() {
        String newest = latest;
        return newest != null && new ProductVersion(newest).compareTo(currentVersion) > 0;
    }

    /** Where the product is downloaded: the address the API gave, or the product's page. */
    public String updateUrl() {
        String url = productUrl;
        return url != null ? url : "https://vendor.example/products/" + productId;
    }

    /** True once per player while this start is the first of a newer version. */
    public boolean claimUpdatedNotice(UUID player) {
        return justUpdated && updatedNoticeClaims.add(player);
    }

    public boolean isRunning(ReleasedVersion version) {
        ProductVersion released = version.getVersion();
        return released != null && released.compareTo(currentVersion) == 0;
    }

    /** The published builds, newest first. Fails when the API can't be reached. */
    public synchronized CompletableFuture<List<ReleasedVersion>> versions() {
        boolean fresh = cached != null && System.currentTimeMillis() - cachedAt < CACHE_MILLIS
                && !cached.isCompletedExceptionally();
        if (!fresh) {
            cached = CompletableFuture.supplyAsync(() -> {
                try {
                    return fetch();
                } catch (Exception ex) {
                    throw new CompletionException(ex);
                }
            }, executor());
            cachedAt = System.currentTimeMillis();
        }
        return cached;
    }

    private void check() {
        try {
            List<ReleasedVersion> versions = fetch();
            if (failing) logger.info("The update server can be reached again.");
            failing = false;
            if (!versions.isEmpty()) latest = versions.get(0).getTag();

            String newest = latest;
            Consumer<UpdateNotifier> callback = onUpdateFound;
            if (newest != null && new ProductVersion(newest).compareTo(currentVersion) > 0 && !newest.equals(announced)) {
                announced = newest;
                if (callback != null) callback.accept(this);
            }
        } catch (Exception ex) {
            // Reported once until it works again; the plug-in keeps running either way.
            if (!failing) logger.warning("Could not check for updates at " + NorsaVoAPI.baseUrl() + ": " + ex.getMessage());
            failing = true;
        }
    }

    private List<ReleasedVersion> fetch() throws IOException, NorsaVoAPI.ApiResponseException {
        JsonElement answer = NorsaVoAPI.call("GET",
                NorsaVoAPI.baseUrl() + "/v1/products/" + NorsaVoAPI.encode(productId) + "/versions", null, null);
        if (answer != null && answer.isJsonObject()) {
            String url = NorsaVoAPI.string(answer.getAsJsonObject(), "url");
            if (url != null) productUrl = url;
        }
        List<ReleasedVersion> versions = new ArrayList<>();
        for (JsonElement element : NorsaVoAPI.array(answer, "versions")) {
            if (element.isJsonObject()) versions.add(ReleasedVersion.fromJson((JsonObject) element));
        }
        // Newest first; builds without a tag go last.
        versions.sort(Comparator.comparing(ReleasedVersion::getVersion,
                Comparator.nullsFirst(Comparator.<ProductVersion>naturalOrder())).reversed());
        return versions;
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "PhoenixDuels-Updates");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
