package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.concurrent.CountDownLatch;

/**
 * A worker whose saves are written off the calling thread, in order. The object is turned into
 * text when the save is asked for, so later changes do not leak into an earlier save.
 * {@link #close()} writes what is pending.
 */
public class AsyncConfigurationWorker extends ConfigurationWorker {
    private final SaveQueue queue;

    public AsyncConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        this(plugin, configuration, fileName, fileName);
    }

    public AsyncConfigurationWorker(ServerPlugin plugin, Configuration configuration, String sourceFileName, String targetFileName) {
        super(plugin, configuration, sourceFileName, targetFileName);
        // The name is given to the queue's thread.
        this.queue = new SaveQueue(plugin, targetFileName + " writer");
    }

    /**
     * Queues a save; errors are logged.
     */
    @Override
    public void save() {
        final String text;
        try {
            // Rendered on the calling thread, so the queued text is the object's state at this
            // moment.
            text = render();
        } catch (ErrorException ex) {
            plugin.getLogger().error(ex.getMessage(), ex);
            return;
        }
        queue.submit(() -> write(text));
    }

    /**
     * Writes the object before returning; errors are logged.
     */
    public void saveNow() {
        final String text;
        try {
            text = render();
        } catch (ErrorException ex) {
            plugin.getLogger().error(ex.getMessage(), ex);
            return;
        }
        // Writes run in order, so once the latch opens, every earlier save is also written. While
        // the queue is closed, submit runs the write before returning.
        final CountDownLatch done = new CountDownLatch(1);
        queue.submit(() -> {
            try {
                write(text);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException ex) {
            // The interrupt flag is restored; this write may still be pending.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets saves run in the background again after {@link #close()}.
     */
    public void open() {
        queue.open();
    }

    /**
     * Writes the pending saves and returns once they are on disk; until {@link #open()}, saves are
     * written at once.
     */
    public void close() {
        queue.close();
    }

    private void write(String text) {
        try {
            writeText(text);
        } catch (ErrorException ex) {
            plugin.getLogger().error(ex.getMessage(), ex);
        }
    }
}
