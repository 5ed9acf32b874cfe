package com.norsavo.phoenixduels.lib.common.utils.scoreboard;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import lombok.Getter;

/**
 * The plug-in's scoreboard team handling, made when the plug-in loads and closed when it stops.
 * Nothing registers teams through it yet, so closing only marks it closed.
 */
public final class ScoreboardTeams {
    private final ServerPlugin plugin;
    @Getter
    private boolean closed;

    private ScoreboardTeams(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public static ScoreboardTeams create(ServerPlugin plugin) {
        return new ScoreboardTeams(plugin);
    }

    public void close() {
        // Closing twice changes nothing. Nothing sets it back to open.
        closed = true;
    }
}
