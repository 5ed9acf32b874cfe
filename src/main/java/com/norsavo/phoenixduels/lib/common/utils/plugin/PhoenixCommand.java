package com.norsavo.phoenixduels.lib.common.utils.plugin;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A command of the plug-in under the name its configuration gives it (the "alternative" of
 * {@code CommandsConfiguration}). The commands registry puts it on the server through the SDK's
 * command manager; the server then calls {@link #onCommand} and {@link #onTabComplete}.
 */
public abstract class PhoenixCommand extends Command implements TabCompleter {
    /**
     * A ServerPlugin is unwrapped with getOriginal, so the Bukkit plug-in is always what is kept.
     */
    private final JavaPlugin plugin;

    protected PhoenixCommand(ServerPlugin plugin, String name) {
        this(plugin.getOriginal(), name);
    }

    protected PhoenixCommand(JavaPlugin plugin, String name) {
        super(name);
        this.plugin = plugin;
    }

    /**
     * Runs the command; it answers the sender itself, so there is no usage to print.
     */
    public abstract void onCommand(CommandSender sender, Command command, String label, String[] args);

    /**
     * Suggests, by default, the names of the players the sender can see that start with the
     * last argument.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // With an empty last argument, or none, every visible name is suggested.
        String last = args.length == 0 ? "" : args[args.length - 1];
        // The stream is used once, by filter.
        return filter(getVisiblePlayers(sender).stream().map(Player::getName), last);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        onCommand(sender, this, commandLabel, args);
        // Always true, so Bukkit never prints a usage message for the command.
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return onTabComplete(sender, this, alias, args);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * The options that start with the typed text, ignoring case; with nothing typed, all of them.
     */
    protected List<String> filter(Stream<String> options, String typed) {
        // Empty typed text skips the filter and returns all options.
        if (!typed.isEmpty()) {
            String lower = typed.toLowerCase();
            options = options.filter(option -> option.toLowerCase().startsWith(lower));
        }
        return options.collect(Collectors.toList());
    }

    protected List<String> filter(Collection<String> options, String typed) {
        return filter(options.stream(), typed);
    }

    /**
     * The online players the sender can see: all of them for the console.
     */
    protected List<Player> getVisiblePlayers(CommandSender sender) {
        // The console and any other sender that is not a player see everyone.
        Player viewer = sender instanceof Player ? (Player) sender : null;
        return Bukkit.getOnlinePlayers().stream()
                .filter(player -> viewer == null || viewer.canSee(player))
                .collect(Collectors.toList());
    }
}
