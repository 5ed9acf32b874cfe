/*
 * Opens the lost_items menu for the player who ran the command once the optional permission check
 * passes, while console senders get the only-ingame message. Unlike the settings command, no
 * cached player data is required first.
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
 * The type Lost items command.
 */
public class LostItemsCommand extends PhoenixCommand {

    /**
     * Instantiates a new Lost items command.
     */
    public LostItemsCommand() {
        // Registers under the lost-items entry of the configured commands section.
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getLostItemsAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        // No arguments are used, so an empty list is always returned.
        return Lists.newArrayList();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        if(validatePermission(sender)) {
            return;
        }

        // The lost items menu opens after validatePermission allows the sender.
        MenuRegistry.getInstance().getMenu("lost_items").open((Player) sender);
    }

    /**
     * Returns true to deny the sender, which happens only when the configuration requires command
     * permissions and the sender lacks phoenixduels.commands.duellostitems; command-not-allowed is
     * sent before returning.
     */
    private boolean validatePermission(CommandSender sender) {
        if(Duels.getConfiguration().getCommands().isRequiredPermission() && !sender.hasPermission("phoenixduels.commands.duellostitems")) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return true;
        }

        return false;
    }
}
