package com.norsavo.phoenixduels.lib.common.utils.api.dashboard;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsavo.phoenixduels.lib.common.utils.api.NorsaVoAPI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import lombok.Getter;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reports a server to the vendor's web dashboard at the configured address: it registers the
 * server ({@code POST <url>/servers}), then every minute sends the live snapshot, the installed
 * add-ons and the queued events and counters ({@code POST <url>/report}). A report that can't be
 * sent keeps its events for the next one, is logged once and shows as {@link #getLastError()};
 * the plug-in keeps running. Everything talks to the API on the dashboard's own thread, and the
 * callbacks of {@link #link} and {@link #pending} run there too.
 */
public final class WebDashboard {
    /**
     * The first report comes 5 s after start. Later ones come 60 s after the previous one ends.
     */
    private static final long FIRST_REPORT_SECONDS = 5;
    private static final long REPORT_SECONDS = 60;
    /** Events kept while the dashboard can't be reached; older ones are dropped first. */
    private static final int MAX_EVENTS = 1000;
    private static final String ID_FILE = "dashboard.id";
    private static final Gson GSON = new Gson();

    private final Plugin plugin;
    private final Logger logger;
    private final String product;
    private final String edition;
    private final String license;
    private final String url;
    /**
     * One thread runs reports, links and pending counts, so register() and the token are never
     * used by two of them at once.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PhoenixDuels-Dashboard");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The events lock guards both events and counters.
     */
    private final Deque<JsonObject> events = new ArrayDeque<>();
    /** Counter name to key to count, e.g. "queue.joined" to "classic/ranked" to 3. */
    private final Map<String, Map<String, Integer>> counters = new LinkedHashMap<>();

    private volatile Supplier<JsonObject> snapshots;
    private volatile Supplier<Collection<String>> addons;
    private volatile String token;
    @Getter private volatile String lastError;
    /** When a report last went through (epoch millis), 0 when none did. */
    @Getter private volatile long lastSuccess;

    private WebDashboard(Plugin plugin, String product, String edition, String license, String url) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.product = product;
        this.edition = edition;
        this.license = license;
        // One trailing slash is dropped, so a url ending in "/" gives ".../report" and not
        // "...//report".
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Starts reporting to the dashboard at {@code url}; null when the dashboard is disabled or has
     * no address.
     *
     * @param scheduler the plug-in's scheduler; not used, as the dashboard runs on its own thread
     * @param license   the licence key, or null for the free edition
     */
    public static WebDashboard start(Plugin plugin, Object scheduler, String product, String edition,
                                     String license, String url, boolean enabled) {
        // A disabled dashboard or a blank address starts nothing. The caller gets null and must
        // test for it.
        if (!enabled || url == null || url.isBlank()) return null;
        WebDashboard dashboard = new WebDashboard(plugin, product, edition, license, url.trim());
        dashboard.executor.scheduleWithFixedDelay(dashboard::report, FIRST_REPORT_SECONDS, REPORT_SECONDS, TimeUnit.SECONDS);
        return dashboard;
    }

    /** The live state sent with each report. */
    public WebDashboard snapshots(Supplier<JsonObject> snapshots) {
        this.snapshots = snapshots;
        return this;
    }

    /** The installed add-ons' names sent with each report. */
    public WebDashboard addons(Supplier<Collection<String>> addons) {
        this.addons = addons;
        return this;
    }

    public void stop() {
        executor.shutdownNow();
    }

    public boolean isRegistered() {
        return token != null;
    }

    /** Queues an event for the next report. */
    public void event(String type, Map<String, Object> data) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("time", System.currentTimeMillis());
        // The data is turned into JSON now, so later changes to the caller's map don't change the
        // queued event.
        event.add("data", GSON.toJsonTree(data));
        synchronized (events) {
            // At 1000 queued events the oldest is dropped first, so the queue never grows past
            // MAX_EVENTS.
            if (events.size() >= MAX_EVENTS) events.removeFirst();
            events.addLast(event);
        }
    }

    /** Counts one occurrence of {@code key} under the counter {@code name} for the next report. */
    public void count(String name, String key) {
        synchronized (events) {
            // Calls add up: two calls with the same name and key give a count of 2.
            counters.computeIfAbsent(name, k -> new LinkedHashMap<>()).merge(key, 1, Integer::sum);
        }
    }

    /** Hands the number of queued events and counts to the callback. */
    public void pending(Consumer<Integer> callback) {
        submit(() -> {
            int pending;
            synchronized (events) {
                pending = events.size();
                // Each counter key counts as one pending item, whatever its count.
                for (Map<String, Integer> keys : counters.values()) pending += keys.size();
            }
            callback.accept(pending);
        });
    }

    /**
     * Asks the dashboard for a code to link this server to an account. The callback gets the
     * answer ({@code url}, {@code code}, {@code expires_in_minutes}), or an empty object when it
     * failed, with the reason in {@link #getLastError()}.
     */
    public void link(Consumer<JsonObject> callback) {
        submit(() -> {
            JsonObject answer = new JsonObject();
            try {
                register();
                // It registers first, so a link works before the first report. A failure of either
                // step gives the empty answer.
                JsonElement element = NorsaVoAPI.call("POST", url + "/link", new JsonObject(), token);
                if (element != null && element.isJsonObject()) answer = element.getAsJsonObject();
            } catch (Exception ex) {
                failed(ex);
            }
            callback.accept(answer);
        });
    }

    /** A member of the answer as text, or {@code fallback} when the answer or member is missing. */
    public static String text(JsonObject response, String key, String fallback) {
        if (response == null) return fallback;
        JsonElement element = response.get(key);
        // A JSON null, an object or an array gives the fallback. Only a primitive is returned as
        // text.
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? fallback : element.getAsString();
    }

    /** Sends the lines; a player can click them to open {@code url}. */
    public static void sendClickable(CommandSender sender, String[] lines, String url) {
        for (String line : lines) {
            // The console and other non-player senders get plain text. Only players get clickable
            // lines.
            if (!(sender instanceof Player)) {
                sender.sendMessage(line);
                continue;
            }
            BaseComponent[] parts = TextComponent.fromLegacyText(line);
            // Every part gets the click event, so the whole line is clickable and not just its
            // first colour run.
            for (BaseComponent part : parts) part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            ((Player) sender).spigot().sendMessage(parts);
        }
    }

    private void submit(Runnable task) {
        try {
            // A task that throws is logged and does not end the dashboard's thread.
            executor.execute(() -> {
                try {
                    task.run();
                } catch (Throwable ex) {
                    logger.warning("Web dashboard task failed: " + ex);
                }
            });
        } catch (RejectedExecutionException stopped) {
            // The dashboard was stopped.
        }
    }

    private void register() throws IOException, NorsaVoAPI.ApiResponseException {
        // A token is kept once given. Only a refusal, in failed(), clears it.
        if (token != null) return;
        JsonObject body = new JsonObject();
        body.addProperty("product", product);
        body.addProperty("edition", edition);
        body.addProperty("license", license);
        body.addProperty("instance", instanceId());
        body.addProperty("plugin", plugin.getName());
        JsonElement answer = NorsaVoAPI.call("POST", url + "/servers", body, null);
        // An answer without a text token is a failure, not a registration.
        String given = answer != null && answer.isJsonObject() ? text(answer.getAsJsonObject(), "token", null) : null;
        if (given == null) throw new IOException("The dashboard gave no token");
        token = given;
    }

    private void report() {
        List<JsonObject> sent;
        Map<String, Map<String, Integer>> counted;
        synchronized (events) {
            // The queue is copied under the lock so the network call runs without it, and event()
            // and count() don't wait for it.
            sent = new ArrayList<>(events);
            counted = new LinkedHashMap<>();
            counters.forEach((name, keys) -> counted.put(name, new LinkedHashMap<>(keys)));
        }
        try {
            register();
            JsonObject body = new JsonObject();
            // The volatile suppliers are read once each, so the test and the call use the same
            // supplier.
            Supplier<JsonObject> snapshot = snapshots;
            Supplier<Collection<String>> installed = addons;
            if (snapshot != null) body.add("snapshot", snapshot.get());
            if (installed != null) body.add("addons", GSON.toJsonTree(installed.get()));
            JsonArray list = new JsonArray();
            sent.forEach(list::add);
            body.add("events", list);
            body.add("counters", GSON.toJsonTree(counted));
            // When this call throws, nothing is removed, and the next report sends these events
            // again along with newer ones.
            NorsaVoAPI.call("POST", url + "/report", body, token);

            synchronized (events) {
                // Only what was sent goes; what came meanwhile stays queued.
                Set<JsonObject> done = Collections.newSetFromMap(new IdentityHashMap<>());
                done.addAll(sent);
                events.removeIf(done::contains);
                counted.forEach((name, keys) -> keys.forEach((key, count) -> {
                    Map<String, Integer> now = counters.get(name);
                    // Only the sent count is taken off. With 3 sent and 5 counted now, 2 stay. A
                    // key at 0 is removed, and so is an empty counter.
                    if (now != null && now.merge(key, -count, Integer::sum) <= 0) now.remove(key);
                    if (now != null && now.isEmpty()) counters.remove(name);
                }));
            }
            // Recovery is logged once, and only after a logged failure.
            if (lastError != null) logger.info("The web dashboard can be reached again.");
            lastError = null;
            lastSuccess = System.currentTimeMillis();
        } catch (Throwable ex) {
            failed(ex);
        }
    }

    private void failed(Throwable ex) {
        // A refusal may mean the registration is no longer known: register again next time.
        if (ex instanceof NorsaVoAPI.ApiResponseException) token = null;
        String reason = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
        // Only the first failure in a row is logged. lastError keeps the latest reason until a
        // report succeeds.
        if (lastError == null) logger.warning("Could not reach the web dashboard at " + url + ": " + reason);
        lastError = reason;
    }

    /** This server's id for the dashboard, made and saved in the data folder on first use. */
    private String instanceId() {
        File file = new File(plugin.getDataFolder(), ID_FILE);
        try {
            if (file.isFile()) {
                // The id is trimmed, and an empty file gets a new id.
                String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!saved.isEmpty()) return saved;
            }
            String id = UUID.randomUUID().toString();
            plugin.getDataFolder().mkdirs();
            Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
            return id;
        } catch (IOException ex) {
            logger.warning("Could not save the web dashboard id in " + file + ": " + ex.getMessage());
            // This id is not saved, so each registration that can't write the file sends another
            // id.
            return UUID.randomUUID().toString();
        }
    }
}
