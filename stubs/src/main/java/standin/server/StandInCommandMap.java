// Part of the stand-in server: the command map, which knows every command label and runs the
// command a sender types.
package standin.server;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class StandInCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    /**
     * The command's name and aliases go in when free; "prefix:label" always does.
     */
    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(prefix, command.getName(), command);
        for (String alias : command.getAliases()) register(prefix, alias, command);
        command.register(this);
        return registered;
    }

    private boolean register(String prefix, String label, Command command) {
        String lower = label.toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + lower, command);
        return knownCommands.putIfAbsent(lower, command) == null;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    /**
     * Runs a command line (without the leading slash) as the sender; false when no command has
     * that label.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) {
            // Bukkit's map only returns false here; its server, not the map, tells the sender the
            // command is unknown.
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)))
            sender.sendMessage("Usage: /" + parts[0]);
        return true;
    }
    /**
     * The server's own "say": the text, as "[Server] text" from the console (or "[name] text"),
     * goes to every online player and the console (a mode's commands run it, for example).
     */
    {
        register("minecraft", new Command("say") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                if (args.length == 0) return false;
                String from = sender instanceof org.bukkit.command.ConsoleCommandSender ? "Server" : sender.getName();
                String message = "[" + from + "] " + String.join(" ", args);
                for (org.bukkit.entity.Player player : org.bukkit.Bukkit.getOnlinePlayers()) player.sendMessage(message);
                org.bukkit.Bukkit.getConsoleSender().sendMessage(message);
                return true;
            }
        });
    }
}
