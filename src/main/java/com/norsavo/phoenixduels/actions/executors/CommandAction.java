package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommand;

import org.bukkit.Bukkit;

public class CommandAction extends Action {

    public CommandAction(String[] arguments) {
        super("COMMAND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // A single leading "/" is dropped so both "/cmd" and "cmd" are accepted in configuration.
        String command = getArgument(1).startsWith("/") ? getArgument(1).substring(1) : getArgument(1);
        command = command.replace("%player%", executor.getPlayer().getName());

        // The target is matched case-insensitively; anything other than console or player throws.
        switch (getArgument(0).toLowerCase()) {
            case "console": {
                String consoleCommand = command;
                Duels.getScheduler().dispatchConsoleCommand(consoleCommand);
                break;
            }
            case "player": {
                // The configured leave command is sent through chat rather than dispatched, so it
                // goes through the same path as a typed command.
                if (command.equalsIgnoreCase(Duels.getConfiguration().getCommands().getLeaveAlternative())) {
                    String chatCommand = command;
                    // The command string is copied into a separate variable because the lambda
                    // needs an effectively final value.
                    Duels.getScheduler().execute(executor.getPlayer(), () -> executor.getPlayer().chat("/" + chatCommand));
                    break;
                }
                // Our own commands get the plugin prefix, so another plugin registering the same
                // label cannot take over the dispatch.
                String playerCommand = qualifyOwnCommand(command);
                // Dispatch runs through the scheduler for this player rather than directly on the
                // calling thread.
                Duels.getScheduler().execute(executor.getPlayer(), () -> Bukkit.dispatchCommand(executor.getPlayer(), playerCommand));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown command target: " + getArgument(0));
            }
        }
    }

    /**
     * If the first token of {@code command} is the name or an alias of one of our enabled
     * registered commands, prefixes it with this plugin's lowercased name and a colon so
     * {@link org.bukkit.Bukkit#dispatchCommand} resolves to our own command. Arguments
     * after the first space are preserved as-is. Any other command is returned untouched.
     *
     * @param command the action-supplied command, with any leading {@code /} stripped
     * @return the plugin-qualified form when it names one of our own commands, or
     *     {@code command} unchanged otherwise
     */
    private static String qualifyOwnCommand(String command) {
        // Only the first token is compared; for example "duel Steve" is checked as "duel".
        String label = command.split(" ", 2)[0];
        for (ServerCommand registered : Duels.getCommandManager().getRegisteredCommands()) {
            // Disabled commands are never prefixed, so they are dispatched under their bare label.
            if (!registered.isEnabled()) continue;
            if (registered.getName().equalsIgnoreCase(label)
                    || registered.getAliases().stream().anyMatch(alias -> alias.equalsIgnoreCase(label))) {
                return PhoenixDuels.getInstance().getName().toLowerCase().trim() + ":" + command;
            }
        }
        return command;
    }

    @Override
    public String getArgumentsSyntax() {
        return "<console/player> <command>";
    }

    public enum CommandType {
        CONSOLE, PLAYER
    }
}
