package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers;

import org.bukkit.entity.Player;

/**
 * A boss bar made by NMSFactory.createBossBar, shown to the players added to it.
 */
public interface BossBarWrapper {

    void setTitle(String title);

    /**
     * @param progress from 0 (empty) to 1 (full)
     */
    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    /**
     * Takes every player off the bar at once; it is shown to no one until addPlayer is called
     * again.
     */
    void removeAll();
}
