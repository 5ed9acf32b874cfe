package com.norsavo.phoenixduels.lib.common.utils.api.authentication;

import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Getter;

/**
 * Keeps a product's licence checked against the licence server: {@link #login()} checks at once
 * and then every 5 minutes, off the calling thread, and reports each result to a callback.
 *
 * <ul>
 *   <li>valid: the valid callback, with a response without exception;</li>
 *   <li>refused by the server: the error callback, with the {@link NorsaVoAPI.ApiResponseException}
 *       and its code;</li>
 *   <li>server not reachable: when this licence was found valid by the server in this run less than
 *       {@link #GRACE_PERIOD_MILLIS} ago, the valid callback with the exception and the grace
 *       period's end; otherwise the error callback with the exception.</li>
 * </ul>
 * Only a valid answer of the server starts a grace period, and it is kept in memory only.
 */
public class AuthenticationHandler {
    public static final long CHECK_INTERVAL_MINUTES = 5;
    /**
     * A valid answer at time T keeps a later unreachable server counted as valid until T +
     * 259,200,000 ms (3 days).
     */
    public static final long GRACE_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(3);

    /** Last valid answer per product and licence in this run, so a new handler (a retry) keeps the grace. */
    private static final Map<String, Long> LAST_VALID = new ConcurrentHashMap<>();

    private final ServerPlugin plugin;
    private final String productId;
    private final String license;
    private final Consumer<Exception> onError;
    private final Consumer<NorsaVoAPI.AuthenticationResponse> onValid;
    /** Identifies this server's session, so the server can count the servers using a licence. */
    private final String session = UUID.randomUUID().toString();
    /**
     * One thread runs every check, so checks never overlap. As a daemon it does not keep the JVM
     * alive at shutdown.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PhoenixDuels-License");
        thread.setDaemon(true);
        return thread;
    });

    /** The scheduled check, or null before login. */
    @Getter private volatile ScheduledFuture<?> currentTask;
    private volatile boolean loggedOut;
    private volatile boolean sessionOpen;

    public AuthenticationHandler(ServerPlugin plugin, String productId, String license,
                                 Consumer<Exception> onError, Consumer<NorsaVoAPI.AuthenticationResponse> onValid) {
        this.plugin = plugin;
        this.productId = productId;
        // A null licence becomes "" and a key is trimmed, so the same key is used for the server
        // and for LAST_VALID however it was pasted.
        this.license = license == null ? "" : license.trim();
        this.onError = onError;
        this.onValid = onValid;
    }

    /** Starts the checks; returns at once, the results come through the callbacks. */
    public synchronized void login() {
        // A second login, or a login after logout, does nothing, so a handler has at most one
        // scheduled check.
        if (loggedOut || currentTask != null) return;
        // The delay counts from the end of a check, so a slow server stretches the interval rather
        // than piling up checks.
        currentTask = executor.scheduleWithFixedDelay(this::check, 0, CHECK_INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    /** Stops the checks, so no callback comes after this returns, and closes the session on the server. */
    public synchronized void logout() {
        // This is set before the executor stops, so a check still running skips its callbacks when
        // it reads the flag.
        loggedOut = true;
        if (currentTask != null) currentTask.cancel(false);
        executor.shutdownNow();
        // The session is closed only when the last check had opened one.
        if (!sessionOpen) return;
        sessionOpen = false;
        try {
            NorsaVoAPI.logout(productId, license, session);
        } catch (Exception ex) {
            // The server ends unused sessions itself.
            plugin.getLogger().warn("Could not close the license session: " + ex.getMessage());
        }
    }

    /** Asks the licence server whether this licence owns the add-on product; throws when it can't be told. */
    public boolean ownsAddon(String addonProductId) throws Exception {
        return NorsaVoAPI.ownsProduct(productId, license, addonProductId);
    }

    private void check() {
        NorsaVoAPI.AuthenticationResponse response = NorsaVoAPI.authenticate(productId, license, session);
        Exception failure = response.getException();
        // A newline joins the two, so product "ab" with licence "c" and product "a" with licence
        // "bc" give different keys.
        String key = productId + '\n' + license;
        long now = System.currentTimeMillis();

        // A callback that throws must not end the repeating checks.
        try {
            if (loggedOut) return;
            if (failure == null) {
                sessionOpen = true;
                LAST_VALID.put(key, now);
                onValid.accept(response);
                return;
            }
            sessionOpen = false;
            Long lastValid = LAST_VALID.get(key);
            // Any failure other than a refusal from the server counts as the server being
            // unreachable.
            boolean unreachable = !(failure instanceof NorsaVoAPI.ApiResponseException);
            if (unreachable && lastValid != null && now < lastValid + GRACE_PERIOD_MILLIS) {
                // The response carries both the failure and the grace period's end, so the
                // callback can tell a grace answer from a real one.
                onValid.accept(new NorsaVoAPI.AuthenticationResponse(failure, lastValid + GRACE_PERIOD_MILLIS));
                return;
            }
            // A refusal ends any grace the licence had.
            if (!unreachable) LAST_VALID.remove(key);
            onError.accept(failure);
        } catch (Throwable ex) {
            plugin.getLogger().error("The license check's handler failed", ex);
        }
    }
}
