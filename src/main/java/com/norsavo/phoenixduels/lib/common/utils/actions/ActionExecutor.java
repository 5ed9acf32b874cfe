package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Who an action runs for: the player it acts on and the plug-in that runs it.
 */
@Getter
@RequiredArgsConstructor
public class ActionExecutor {
    private final ServerPlugin plugin;
    /**
     * Fixed for the executor's life. Delayed actions reuse it and check that this player is still
     * online.
     */
    private final Player player;
}
