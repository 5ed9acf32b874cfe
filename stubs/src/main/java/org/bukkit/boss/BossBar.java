// Stand-in for the Bukkit API's BossBar: a bar at the top of the screen of the players added to it.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    BarStyle getStyle();

    double getProgress();

    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();
}
