/*
 * Toggles whether an in-game player rejects party requests by flipping a flag on their cached
 * player data, then tells them which state is now active. Console senders, and players whose data
 * cannot be fetched, get an error message and nothing changes.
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

public class PartyRequestToggleCommand extends PhoenixCommand {

    public PartyRequestToggleCommand() {
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getTogglePartyRequestAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String tag, String[] args) {
        // The command takes no arguments, so no completions are offered.
        return Lists.newArrayList();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;
        // A null result is treated as data not available, and the command stops before any state
        // is touched.
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);

        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        data.setRejectingPartyRequest(!data.isRejectingPartyRequest());

        // The flag is read back after flipping it, so the message shows the new state: true means
        // requests are now refused ("off"), false means they are accepted again ("on").
        if (data.isRejectingPartyRequest()) {
            Translations.send(player, Translations.t("party-request-off"));
        } else {
            Translations.send(player, Translations.t("party-request-on"));
        }
    }
}
