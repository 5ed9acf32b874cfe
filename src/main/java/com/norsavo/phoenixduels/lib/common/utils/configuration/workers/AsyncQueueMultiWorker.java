package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * One background queue for the saves of many workers (kits, modes, maps...): each save is turned
 * into text when queued and written off the main thread, in order. {@link #close()} writes what is
 * pending.
 */
public class AsyncQueueMultiWorker {
    private final ServerPlugin plugin;
    private final SaveQueue queue;

    public AsyncQueueMultiWorker(ServerPlugin plugin) {
        this.plugin = plugin;
        // One thread serves every worker, so saves of different files are also written one after
        // another.
        this.queue = new SaveQueue(plugin, "settings files writer");
    }

    public void queueSave(ConfigurationWorker worker) {
        final String text;
        try {
            // Rendered now on the caller's thread; edits made after this call are not in this
            // save.
            text = worker.render();
        } catch (ErrorException ex) {
            plugin.getLogger().error(ex.getMessage(), ex);
            return;
        }
        // Two saves of the same worker are written in the order queued, so the later one ends up
        // in the file.
        queue.submit(() -> {
            try {
                worker.writeText(text);
            } catch (ErrorException ex) {
                plugin.getLogger().error(ex.getMessage(), ex);
            }
        });
    }

    public void open() {
        queue.open();
    }

    /**
     * Writes the pending saves and returns once they are on disk.
     */
    public void close() {
        queue.close();
    }
}
