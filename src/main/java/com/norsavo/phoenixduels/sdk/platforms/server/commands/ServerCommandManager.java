package com.norsavo.phoenixduels.sdk.platforms.server.commands;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/**
 * Puts the plug-in's commands on the server's command map, under their name, their aliases and
 * "plugin:label" (the plug-in name in lower case), and takes them off again.
 */
public class ServerCommandManager {
    private final ServerPlugin plugin;
    private final List<ServerCommand> commands = new ArrayList<>();

    public ServerCommandManager(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds the command; an enabled one goes on the command map at once.
     */
    public void registerCommand(ServerCommand command, boolean enabled) {
        // Only list access is synchronized; the command map is changed outside the lock.
        synchronized (commands) {
            commands.add(command);
        }
        command.setEnabled(enabled);
        if (enabled)
            bind(command);
    }

    /**
     * Removes the command and takes it off the command map.
     */
    public void unregisterCommand(ServerCommand command) {
        synchronized (commands) {
            commands.remove(command);
        }
        unbind(command);
    }

    /**
     * Every command added and not removed, enabled or not.
     */
    public List<ServerCommand> getRegisteredCommands() {
        synchronized (commands) {
            // A copy, so callers can bind, unbind or remove commands while iterating.
            return Collections.unmodifiableList(new ArrayList<>(commands));
        }
    }

    /**
     * The server's live map of known labels; null when the server has no command map.
     */
    public Map<String, Command> getBukkitKnownCommands() {
        CommandMap map = Bukkit.getCommandMap();
        return map == null ? null : map.getKnownCommands();
    }

    /**
     * Puts enabled commands that are missing back on the command map, and takes disabled ones off.
     */
    public void reload() {
        // Iterates the copy, so commands can be removed from the manager during the loop.
        for (ServerCommand command : getRegisteredCommands()) {
            if (command.isEnabled() && command.getRegisteredCommand() == null)
                bind(command);
            else if (!command.isEnabled() && command.getRegisteredCommand() != null)
                unbind(command);
        }
    }

    private void bind(ServerCommand command) {
        CommandMap map = Bukkit.getCommandMap();
        // With no command map the command stays unbound, and a later reload tries again.
        if (map == null)
            return;
        BoundCommand bound = new BoundCommand(command);
        bound.setAliases(command.getAliases());
        // The lower-cased plug-in name is the fallback prefix. For a plug-in "PhoenixDuels" and a
        // command "duel", "phoenixduels:duel" is always registered, and "duel" is registered when
        // no other command holds it.
        map.register(plugin.getName().toLowerCase(Locale.ROOT).trim(), bound);
        command.setRegisteredCommand(bound);
    }

    private void unbind(ServerCommand command) {
        Command bound = command.getRegisteredCommand();
        if (bound == null)
            return;
        // Cleared before the map checks, so the command reads as unbound even when the server has
        // no map.
        command.setRegisteredCommand(null);
        CommandMap map = Bukkit.getCommandMap();
        if (map == null)
            return;
        bound.unregister(map);
        Map<String, Command> known = map.getKnownCommands();
        // Command.unregister leaves the labels in the known-commands map, so every entry for this
        // object is dropped there, "plugin:label" included. The match is by identity, so another
        // plug-in's command under the same label stays.
        if (known != null)
            known.values().removeIf(existing -> existing == bound);
    }

    /**
     * The server command that runs a plug-in command.
     */
    private final class BoundCommand extends Command {
        private final ServerCommand command;

        private BoundCommand(ServerCommand command) {
            super(command.getName());
            this.command = command;
        }

        @Override
        public boolean execute(CommandSender sender, String commandLabel, String[] args) {
            return command.execute(ServerCommandManager.this, sender, commandLabel, args);
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            List<String> result = command.tabComplete(ServerCommandManager.this, sender, alias, args);
            // The server expects a list, so a null from the command becomes an empty one.
            return result == null ? new ArrayList<>() : result;
        }
    }
}
