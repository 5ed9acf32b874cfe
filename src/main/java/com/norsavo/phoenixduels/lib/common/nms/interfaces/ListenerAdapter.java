/*
 * Extends Bukkit's Listener without adding any methods of its own.
 */
package com.norsavo.phoenixduels.lib.common.nms.interfaces;

import org.bukkit.event.Listener;

public interface ListenerAdapter extends Listener {

}
