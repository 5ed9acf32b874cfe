package com.norsavo.phoenixduels.lib.common.utils.api;

import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends the errors the plug-in logs (SEVERE records with an exception, on the plug-in's logger) to
 * the vendor's API, each distinct error once per run and at most {@link #MAX_REPORTS} per run.
 * A report that can't be sent is logged once as a warning; the plug-in keeps running.
 */
public final class ErrorReporter {
    public static final int MAX_REPORTS = 20;

    private final JavaPlugin plugin;
    private final String edition;
    private final Logger logger;
    private final Handler handler;
    private final Set<String> reported = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PhoenixDuels-ErrorReports");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean failing;

    private ErrorReporter(JavaPlugin plugin, String edition) {
        this.plugin = plugin;
        this.edition = edition;
        this.logger = plugin.getLogger();
        this.handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getThrown() != null && record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    report(record);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    /** Starts reporting the plug-in's logged errors; null when reports are off. */
    public static ErrorReporter start(JavaPlugin plugin, String edition, boolean enabled) {
        if (!enabled) return null;
        ErrorReporter reporter = new ErrorReporter(plugin, edition);
        reporter.logger.addHandler(reporter.handler);
        return reporter;
    }

    public void stop() {
        logger.removeHandler(handler);
        executor.shutdownNow();
    }

    private void report(LogRecord record) {
        Throwable thrown = record.getThrown();
        // The same error again, or too many this run: not sent.
        if (reported.size() >= MAX_REPORTS || !reported.add(fingerprint(thrown))) return;

        JsonObject body = new JsonObject();
        body.addProperty("plugin", plugin.getName());
        body.addProperty("edition", edition);
        body.addProperty("java_version", System.getProperty("java.version"));
        body.addProperty("os_name", System.getProperty("os.name"));
        body.addProperty("message", record.getMessage());
        body.addProperty("exception", thrown.getClass().getName());
        body.addProperty("stacktrace", stackTrace(thrown));
        try {
            executor.execute(() -> send(body));
        } catch (RejectedExecutionException stopped) {
            // Stopped meanwhile.
        }
    }

    private void send(JsonObject body) {
        try {
            NorsaVoAPI.call("POST", NorsaVoAPI.baseUrl() + "/v1/errors", body, null);
            failing = false;
        } catch (Throwable ex) {
            // A warning without exception, so this handler does not report its own failure.
            if (!failing) logger.warning("Could not send an error report to " + NorsaVoAPI.baseUrl() + ": " + ex.getMessage());
            failing = true;
        }
    }

    /** The exception's type and where it was thrown, so the same error with other values counts once. */
    private static String fingerprint(Throwable thrown) {
        StackTraceElement[] frames = thrown.getStackTrace();
        return thrown.getClass().getName() + '@' + (frames.length == 0 ? "?" : frames[0].toString());
    }

    private static String stackTrace(Throwable thrown) {
        StringWriter out = new StringWriter();
        thrown.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
