/*
 * Flips the sender's setting for rejecting duel requests and reports the new state. DuelCommand
 * reads this cached flag and refuses to send a challenge to a player who has it set. Only players
 * with cached data can toggle it.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The type Duel request toggle command.
 */
public class DuelRequestToggleCommand extends PhoenixCommand {

    /**
     * Instantiates a new Duel request toggle command.
     */
    public DuelRequestToggleCommand() {
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getToggleDuelRequestAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        // The command takes no arguments, so nothing is suggested.
        return Lists.newArrayList();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player)sender;

        final PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        // The flag is inverted on the cached PlayerData and then read back, so the message matches
        // the state just stored: the off message when requests are now rejected, the on message
        // otherwise.
        data.setRejectingDuelsRequest(!data.isRejectingDuelsRequest());

        if (data.isRejectingDuelsRequest())
            Translations.send(player, Translations.t("duels-request-off"));
        else
            Translations.send(player, Translations.t("duels-request-on"));
    }
}
