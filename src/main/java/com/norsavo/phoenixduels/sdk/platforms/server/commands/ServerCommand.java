package com.norsavo.phoenixduels.sdk.platforms.server.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * A command of the plug-in, registered on the server's command map by the
 * {@link ServerCommandManager}. A disabled command is kept by the manager but not put on the
 * command map.
 */
public abstract class ServerCommand {
    private final String name;
    /**
     * Read when the command is put on the command map.
     */
    private final List<String> aliases = new ArrayList<>();
    /**
     * Set only by the manager through the package-private setter; reload uses it to decide whether
     * to bind.
     */
    private boolean enabled;
    /**
     * Set by the manager while the command is bound; reload compares it with enabled.
     */
    private Command registeredCommand;

    protected ServerCommand(String name) {
        this.name = name;
    }

    /**
     * Runs the command; false makes the server print its usage.
     */
    public abstract boolean execute(ServerCommandManager manager, CommandSender sender, String label, String[] args);

    public List<String> tabComplete(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
        // A fresh list on each call, so callers may change it.
        return new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    /**
     * The other labels of the command; subclasses may add to the list before it is registered.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The server command that stands for this one on the command map; null while it is not there.
     */
    public Command getRegisteredCommand() {
        return registeredCommand;
    }

    void setRegisteredCommand(Command registeredCommand) {
        this.registeredCommand = registeredCommand;
    }
}
