// Stand-in for the Bukkit API's CommandMap: the server's table of commands by label.
package org.bukkit.command;

import java.util.Map;

public interface CommandMap {
    /**
     * Registers the command under its name and aliases, and under "fallbackPrefix:label".
     */
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String name);

    /**
     * The live map of every known label to its command.
     */
    Map<String, Command> getKnownCommands();
}
