package com.norsavo.phoenixduels.registry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;

/**
 * Registry of named admin subcommands.
 */
public final class AdminSubCommandRegistry {

    /**
     * Keys are always lowercased on insert, so every lookup must lowercase too. The plain HashMap
     * has no synchronization.
     */
    private static final Map<String, AdminSubCommand> COMMANDS = new HashMap<>();

    private AdminSubCommandRegistry() {}

    /**
     * Registers a new admin subcommand. The name is matched case-insensitively.
     *
     * @param name the subcommand name
     * @param command the handler invoked when the subcommand is executed
     */
    public static void register(String name, AdminSubCommand command) {
        // Registering a name again replaces the previous handler; a null name throws
        // NullPointerException.
        COMMANDS.put(name.toLowerCase(), command);
    }

    /**
     * Removes a previously registered subcommand. A no-op if it isn't registered.
     */
    public static void unregister(String name) {
        COMMANDS.remove(name.toLowerCase());
    }

    /**
     * @return the handler registered for the given subcommand name, or null
     */
    public static AdminSubCommand get(String name) {
        return COMMANDS.get(name.toLowerCase());
    }

    /**
     * @return all registered subcommand names (lowercase, unmodifiable view; never null)
     */
    public static Set<String> getRegisteredNames() {
        // The view is live: it reflects later registrations and removals.
        return Collections.unmodifiableSet(COMMANDS.keySet());
    }

    /**
     * Implemented by whoever handles an admin subcommand.
     */
    @FunctionalInterface
    public interface AdminSubCommand {
        void execute(CommandSender sender, String label, String[] args);
    }
}
