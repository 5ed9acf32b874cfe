package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * The worker of the main settings file: edits queue their saves, written off the main thread in
 * the order they were queued.
 */
public class AsyncQueueConfigurationWorker extends AsyncConfigurationWorker {

    public AsyncQueueConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        super(plugin, configuration, fileName);
    }

    /**
     * Queues a save of the object as it is now.
     */
    public void queueSave() {
        // Same as save(). The text is made now, and the write runs later, or at once while the
        // queue is closed.
        save();
    }
}
