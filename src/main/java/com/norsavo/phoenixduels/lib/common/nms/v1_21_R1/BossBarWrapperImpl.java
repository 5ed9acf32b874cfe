/*
 * Adapts one Bukkit BossBar to the plug-in's BossBarWrapper. Each method passes straight to the
 * wrapped bar, and progress is clamped before it is set.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.BossBarWrapper;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * A boss bar on 1.21.1: the server's own boss bar.
 */
public class BossBarWrapperImpl implements BossBarWrapper {

    /**
     * The wrapper holds no other state, so every call acts on this one bar.
     */
    private final BossBar bar;

    public BossBarWrapperImpl(BossBar bar) {
        this.bar = bar;
    }

    @Override
    public void setTitle(String title) {
        bar.setTitle(title);
    }

    /**
     * Values outside 0..1 are clamped, as the server rejects them.
     */
    @Override
    public void setProgress(double progress) {
        // For example, 1.4 becomes min(1, 1.4) = 1, and -0.2 becomes max(0, -0.2) = 0.
        bar.setProgress(Math.max(0, Math.min(1, progress)));
    }

    @Override
    public void addPlayer(Player player) {
        bar.addPlayer(player);
    }

    @Override
    public void removePlayer(Player player) {
        bar.removePlayer(player);
    }

    @Override
    public void removeAll() {
        bar.removeAll();
    }
}
