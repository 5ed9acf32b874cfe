/*
 * Implements the BROADCAST_WORLD action. The first argument names a world, and the remaining
 * arguments form a message that goes only to players currently in that world. An unknown world
 * fails the action with an exception, and nothing is sent.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class BroadcastWorldAction extends Action {
    public BroadcastWorldAction(String[] arguments) {
        super("BROADCAST_WORLD", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // Argument 0 is the world name, passed unchanged to Bukkit's lookup.
        String worldName = getArgument(0);
        World world = Bukkit.getWorld(worldName);

        if (world == null) {
            throw new ActionExecutionException("World not found: " + worldName);
        }

        // The arguments after the world are rejoined with ';'. For example, ["arena", "Hi", "all"]
        // gives "Hi;all". With only a world given, the message is empty.
        String message = Placeholders.setPlaceholders(String.join(";", sliceArgs(1)), executor.getPlayer());
        for (Player player : world.getPlayers()) {
            Translations.send(player, message);
        }


    }

    /**
     * Returns the arguments from index start onward. A start of 0 or less returns the
     * getArguments() result as is, and a start at or past the end returns an empty array. For 3
     * arguments and start 1, a 2-element copy is returned.
     */
    private String[] sliceArgs(int start) {
        String[] args = getArguments();
        if (start <= 0) {
            return args;
        } else if (start >= args.length) {
            return new String[0];
        } else {
            String[] sliced = new String[args.length - start];
            System.arraycopy(args, start, sliced, 0, sliced.length);
            return sliced;
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "world; broadcastMessage";
    }
}
