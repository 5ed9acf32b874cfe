// Stand-in for the Bukkit API's BossBar: a bar at the top of the screen of the players added to it.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);

    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();
}
