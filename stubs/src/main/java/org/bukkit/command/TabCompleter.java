// Stand-in for the Bukkit API's TabCompleter: suggests arguments for a plugin.yml command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
