package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs writes in the order they were queued. While closed, a write
 * runs at once on the calling thread, so nothing is lost.
 */
final class SaveQueue {
    private final ServerPlugin plugin;
    private final String name;
    private ExecutorService executor;
    /**
     * Starts open, with no thread until the first submit.
     */
    private boolean open = true;

    SaveQueue(ServerPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    synchronized void submit(Runnable write) {
        if (!open) {
            run(write);
            return;
        }
        if (executor == null) {
            // Made lazily, and again after close() and open(). A daemon thread does not keep the
            // JVM running.
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            });
        }
        // Wrapped in run(), so a failing write is logged and the next queued write still runs.
        executor.execute(() -> run(write));
    }

    synchronized void open() {
        open = true;
    }

    /**
     * Runs what is pending, then stops the thread; returns once the writes are done.
     */
    void close() {
        ExecutorService pending;
        // The executor is swapped under the lock and awaited outside it. Submits meanwhile are not
        // blocked; with open false, they run at once on their own thread.
        synchronized (this) {
            open = false;
            pending = executor;
            executor = null;
        }
        if (pending == null) return;
        // Already queued writes still run; nothing new is accepted.
        pending.shutdown();
        try {
            // After a minute this stops waiting and logs; writes may still finish afterwards.
            if (!pending.awaitTermination(1, TimeUnit.MINUTES)) plugin.getLogger().error("Pending settings writes of " + name + " did not finish in time");
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void run(Runnable write) {
        try {
            write.run();
        } catch (RuntimeException ex) {
            plugin.getLogger().error("Could not write settings (" + name + ")", ex);
        }
    }
}
