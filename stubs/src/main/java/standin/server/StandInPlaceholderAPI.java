// Part of the stand-in server: a PlaceholderAPI plug-in, put on the server when asked (see StandInServer.loadStandInPlugins), so hooks into PlaceholderAPI load; /papi parse fills placeholders as PlaceholderAPI's does.
package standin.server;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlaceholderAPI extends JavaPlugin implements CommandExecutor {
    static final String PLUGIN_YML = "name: PlaceholderAPI\nversion: '2.11.6'\nmain: " + StandInPlaceholderAPI.class.getName()
            + "\ncommands:\n  placeholderapi:\n    aliases: [papi]\n";

    @Override
    public void onEnable() {
        getCommand("placeholderapi").setExecutor(this);
    }

    /**
     * /papi parse &lt;me|player&gt; &lt;text&gt;: sends the sender the text with that player's
     * placeholders filled.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only parse is handled here; any other subcommand gets this usage line, unlike
        // PlaceholderAPI, which has many subcommands.
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage("Usage: /papi parse <me|player> <text>");
            return true;
        }
        OfflinePlayer player = args[1].equalsIgnoreCase("me") && sender instanceof Player ? (Player) sender : Bukkit.getPlayer(args[1]);
        if (player == null) {
            sender.sendMessage("Failed to find player: " + args[1]);
            return true;
        }
        String text = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length));
        sender.sendMessage(me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text));
        return true;
    }
}
