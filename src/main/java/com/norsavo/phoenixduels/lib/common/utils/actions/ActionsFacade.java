package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Runs serialized action lists (as menus and settings files hold them) against a player.
 */
public final class ActionsFacade {

    private ActionsFacade() {
    }

    /**
     * Runs the lines in order. A line that names no known action, or an action that fails, is
     * reported in the plug-in's log and the rest still run. A DELAY line runs the lines after it
     * that many ticks later on the server scheduler, if the player is then still online.
     */
    public static void executeSerializedActions(ActionsFactory factory, ServerPlugin plugin, List<String> actions, Player player) {
        if (actions == null || actions.isEmpty()) return;
        List<Action> parsed = new ArrayList<>();
        for (String line : actions) {
            // Null and blank lines are skipped without a warning.
            if (line == null || line.trim().isEmpty()) continue;
            Action action = factory.unserialize(line);
            if (action == null) {
                plugin.getLogger().warn("Unknown action \"" + line + "\"");
                continue;
            }
            parsed.add(action);
        }
        // Every line is parsed before any runs, so unknown lines are logged at once, even those
        // after a DELAY.
        execute(plugin, parsed, 0, new ActionExecutor(plugin, player));
    }

    private static void execute(ServerPlugin plugin, List<Action> actions, int from, ActionExecutor executor) {
        for (int index = from; index < actions.size(); index++) {
            Action action = actions.get(index);
            try {
                if (action instanceof ActionsFactory.DelayAction) {
                    // A missing or non-number tick count throws here. It is logged below, and the
                    // following actions run at once.
                    long ticks = ((ActionsFactory.DelayAction) action).getTicks();
                    int next = index + 1;
                    Bukkit.getScheduler().runTaskLater(plugin.getOriginal(), () -> {
                        // If the player has left, the rest of the list is dropped without a log.
                        if (executor.getPlayer().isOnline()) execute(plugin, actions, next, executor);
                    }, ticks);
                    // The scheduled task carries on from the next action, so each further DELAY
                    // adds its own wait.
                    return;
                }
                action.execute(executor);
            } catch (ActionExecutionException | RuntimeException e) {
                plugin.getLogger().warn("Action " + action.getName() + " failed for " + executor.getPlayer().getName() + ": " + e.getMessage());
            }
        }
    }
}
