// Stand-in for the Bukkit API's Command: a named command.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private java.util.List<String> aliases = new java.util.ArrayList<>();
    private CommandMap commandMap;

    /**
     * Runs the command; false makes the server print its usage.
     */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Always empty here; Bukkit by default suggests online player names matching the last
     * argument.
     */
    public java.util.List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return new java.util.ArrayList<>();
    }

    public java.util.List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(java.util.List<String> aliases) {
        this.aliases = new java.util.ArrayList<>(aliases);
        return this;
    }

    /**
     * Binds the command to a command map; false when it is already bound to another.
     */
    public boolean register(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = commandMap;
        return true;
    }

    /**
     * Releases the command from the command map it is bound to; false when it is bound to another.
     */
    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = null;
        return true;
    }
}
