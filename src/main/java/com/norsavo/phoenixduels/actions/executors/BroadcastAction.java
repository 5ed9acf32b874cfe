/*
 * Implements the BROADCAST action, which sends one chat message to every online player. All
 * arguments are rejoined into a single message, and its placeholders are filled in for the player
 * running the action.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BroadcastAction extends Action {
    public BroadcastAction(String[] arguments) {
        super("BROADCAST", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // Arguments are rejoined with ';'. Placeholders are resolved once, against the executor's
        // player, so every recipient sees that player's values rather than their own.
        String message = Placeholders.setPlaceholders(String.join(";", getArguments()), executor.getPlayer());
        // If nobody is online, the loop sends nothing.
        for (Player online : Bukkit.getOnlinePlayers()) {
            Translations.send(online, message);
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message...>";
    }
}
