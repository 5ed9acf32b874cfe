package com.norsavo.phoenixduels.lib.common.services.services.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's storage files in use; those still registered when the services stop are saved
 * and closed.
 */
public class StorageService {
    private final List<PluginStorageObject> storages = new ArrayList<>();

    public synchronized void registerPluginStorage(PluginStorageObject storage) {
        // A storage registered twice is kept once, so it is saved and unloaded only once.
        if (!storages.contains(storage))
            storages.add(storage);
    }

    public synchronized void unregisterPluginStorage(PluginStorageObject storage) {
        storages.remove(storage);
    }

    public synchronized void saveAndUnloadAll() {
        for (PluginStorageObject storage : storages) {
            // Each storage is saved before it is unloaded.
            storage.save(false);
            storage.unload();
        }
        storages.clear();
    }
}
