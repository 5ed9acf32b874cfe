/*
 * Opens the ongoing_matches menu from the menu registry for the player who ran the command, while
 * console senders get the only-ingame message. No permission or player-data check runs before the
 * menu opens.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The type Duel matches command.
 */
public class DuelMatchesCommand extends PhoenixCommand {

    /**
     * Instantiates a new Duel matches command.
     */
    public DuelMatchesCommand() {
        // Registers under the duel-matches entry of the configured commands section.
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getDuelMatchesAlternative());
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        MenuRegistry.getInstance().getMenu("ongoing_matches").open((Player) sender);

    }
}
