/*
 * Hides the world-editing library behind plain Bukkit types. It covers loading and saving
 * clipboards as files, copying a world region into a clipboard with an optional origin, pasting,
 * reading a player's selection and filling a region with one material.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.interfaces;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public interface WorldEditAPI {
    void initialize(JavaPlugin plugin);
    void writeClipboard(File file, WEClipboard weClipboard) throws Exception;
    WEClipboard readClipboard(File file) throws Exception;
    WEClipboard readClipboard(Region selection);
    WEClipboard readClipboard(Region selection, Location relative);
    void pasteClipboard(WEClipboard weClipboard, Location location) throws Exception;
    Region getPlayerSelectionOrNull(Player player);
    void fillRegion(Region regionToReplace, Material material);
}
