/*
 * Keeps the lobby location in a cache file and ties that file to the shared storage service. load
 * reads the file and then registers it with the service, and unload saves it and unregisters it,
 * so the two calls bracket the plugin's use of the storage. Setting the lobby location writes the
 * file at once, and reading it returns an Optional.
 */
package com.norsavo.phoenixduels.configurations.cache;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.services.Services;

import java.util.Optional;

import lombok.Getter;

import org.bukkit.Location;

@Deprecated
public class DuelsStorage {

    @Getter
    private final PhoenixDuels plugin;

    @Getter
    private final DuelsStorageFile fileStorage;

    public DuelsStorage(PhoenixDuels plugin) {
        this.plugin = plugin;
        this.fileStorage = new DuelsStorageFile(this.plugin);
    }

    public void load() throws Exception {
        fileStorage.load();
        Services.getStorageService().registerPluginStorage(fileStorage);
    }

    public void unload() {
        fileStorage.save(false);
        Services.getStorageService().unregisterPluginStorage(fileStorage);
    }

    public void setLobbyLocation(Location location) {
        fileStorage.setLobbyLocation(location);
        // Saving right after the set means the new location is on disk without waiting for unload.
        fileStorage.save(false);
    }

    /**
     * Wraps the stored value, so the result is empty until a location has been set or loaded from
     * the file.
     */
    public Optional<Location> getLobbyLocation() {
        return Optional.ofNullable(fileStorage.getLobbyLocation());
    }

}
