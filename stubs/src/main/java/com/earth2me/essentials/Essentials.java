// Stand-in for Essentials' main plug-in class: its users by player.
package com.earth2me.essentials;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface Essentials extends Plugin {
    User getUser(Player player);
}
