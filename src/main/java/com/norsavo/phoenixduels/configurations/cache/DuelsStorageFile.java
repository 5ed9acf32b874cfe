/*
 * Storage object backed by the cache.yml file. Its single annotated config field holds the lobby
 * location, and the parent storage type reads and writes that field.
 */
package com.norsavo.phoenixduels.configurations.cache;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.services.services.storage.PluginStorageObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;

@Deprecated
public class DuelsStorageFile extends PluginStorageObject {

    @ConfigField
    @Getter
    @Setter
    private Location lobbyLocation;

    @Deprecated
    public DuelsStorageFile(PhoenixDuels plugin) {
        // The same file name is passed for both parent arguments.
        super(plugin, "cache.yml", "cache.yml");
    }

    @Deprecated
    @Override
    public Configuration clone() {
        // Builds a new instance from the same plugin rather than copying this one, so any lobby
        // location already set is not carried over. The inherited plugin field has to be cast back
        // because the constructor only accepts this plugin type.
        return new DuelsStorageFile((PhoenixDuels) plugin);
    }

}
