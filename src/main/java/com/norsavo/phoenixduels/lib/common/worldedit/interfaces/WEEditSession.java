/*
 * Declares one undo action that receives the calling plugin.
 */
package com.norsavo.phoenixduels.lib.common.worldedit.interfaces;

import org.bukkit.plugin.java.JavaPlugin;

public interface WEEditSession {
    public void undo(JavaPlugin plugin);
}
