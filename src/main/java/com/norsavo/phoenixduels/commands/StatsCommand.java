/*
 * Opens the "stats" menu for an in-game player once the optional permission requirement passes and
 * cached player data is available. The command takes no arguments and offers no tab completions.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand extends PhoenixCommand {

    public StatsCommand() {
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getStatsAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Lists.newArrayList();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;

        // Checked before the data lookup, so a refused player gets only the not-allowed message.
        if (validatePermission(sender)) return;

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        // Any arguments given are ignored, and the menu opens the same way every time.
        MenuRegistry.getInstance().getMenu("stats").open(player);
    }

    /**
     * Returns true when the sender was refused and has been told so; if the configuration does not
     * require permissions, it always returns false.
     */
    private boolean validatePermission(CommandSender sender) {
        if (Duels.getConfiguration().getCommands().isRequiredPermission()) {
            if (!sender.hasPermission("phoenixduels.commands.stats")) {
                Translations.send(sender, Translations.t("command-not-allowed"));
                return true;
            }
        }

        return false;
    }
}
