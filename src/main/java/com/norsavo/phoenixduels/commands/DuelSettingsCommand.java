/*
 * Opens the settings menu for a player after three gates, checked in order: the sender must be a
 * player, must pass the optional permission check, and must have cached player data. Each failed
 * gate sends its own translated message, and tab completion returns an empty list.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The type Duel settings command.
 */
public class DuelSettingsCommand extends PhoenixCommand {

    /**
     * Instantiates a new Duel settings command.
     */
    public DuelSettingsCommand() {
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getDuelSettingsAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        return Lists.newArrayList();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player)sender;

        // validatePermission returns true when the sender is denied, so true means stop; the
        // denial message has already been sent.
        if(this.validatePermission(sender))
            return;

        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        MenuRegistry.getInstance().getMenu("settings").open(player);
    }

    /**
     * The permission is only enforced when the configuration requires permissions for commands,
     * and then the sender needs phoenixduels.commands.duels. When permissions are not required,
     * every sender passes and false is returned.
     */
    private boolean validatePermission(CommandSender sender) {
        if(Duels.getConfiguration().getCommands().isRequiredPermission() && !sender.hasPermission("phoenixduels.commands.duels")) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return true;
        }

        return false;
    }
}
