/*
 * Holds the hotbar settings shown to spectators: a map of named items that starts empty, plus one
 * single-slot leave item built with a barrier material, a "&cLeave" name and a three-line lore.
 */
package com.norsavo.phoenixduels.configurations.others;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;

import java.util.LinkedHashMap;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class SpectatorHotbarConfiguration extends Configuration {
    @ConfigField protected LinkedHashMap<String, ContainerItemsConfiguration.ItemConfiguration> items = new LinkedHashMap<>();
    @ConfigField protected ContainerItemsConfiguration.SingleSlotItemConfiguration leaveItem;
    public SpectatorHotbarConfiguration() {
        // The map was created empty just above, so the default hotbar has no entries besides the
        // separate leave item.
        items.clear();
        leaveItem = new ContainerItemsConfiguration.SingleSlotItemConfiguration(4, new ComplexMaterial(Material.BARRIER), 0, "", false, "&cLeave",
                Lists.newArrayList("&7Click here to leave this game.", "", "&7Or do /leave."), Lists.newArrayList());
    }
    @Override
    public SpectatorHotbarConfiguration clone() {
        return new SpectatorHotbarConfiguration();
    }
}
