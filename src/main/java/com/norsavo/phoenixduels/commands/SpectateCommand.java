/*
 * Moves an in-game player into spectating the match that a named target is playing in. After the
 * sender, permission and player-data checks, the target must be online and visible to the sender,
 * must not be the sender, and must be a non-guest entry in ArenaMatch.PLAYER_LOOKUP_TABLE. The
 * spectator is then placed at the arena's spectator location, or at the target's current location
 * when the arena has none.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpectateCommand extends PhoenixCommand {

    public SpectateCommand() {
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getSpectateAlternative());
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;

        if (validatePermission(sender)) return;

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);

        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        if (args.length == 0) {
            // With no name given, shows usage text built from the first entry of each translation,
            // with %command% set to the alias the player typed.
            Translations.send(sender, "", Translations.t("commands.usage")[0], Translations.t("commands.spectate", "%command%", label)[0]);
            return;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // Players the sender cannot see are reported as offline, so the reply does not reveal
        // whether a hidden player is online.
        if (target == null || !player.canSee(target)) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[0]));
            return;
        }

        if (player.getUniqueId().equals(target.getUniqueId())) {
            Translations.send(sender, Translations.t("match.errors.spectate-yourself"));
            return;
        }

        MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(target.getUniqueId());
        // A guest entry in the lookup table is treated the same as not being in a match at all.
        if (matchPlayer == null || matchPlayer.isGuestPlayer()) {
            Translations.send(sender, Translations.t("match.errors.not-in-match", "%player%", target.getName()));
            return;
        }

        Location spectatorLocation = matchPlayer.getMatch().getArena().getSpectatorLocation();
        if (spectatorLocation == null) spectatorLocation = matchPlayer.getBukkit().getLocation();

        try {
            Duels.getMatchsManager().joinSpectator(matchPlayer.getMatch(), player, spectatorLocation);
        } catch (IllegalStateException exception) {
            // joinSpectator signals a refusal with IllegalStateException, and its message is sent
            // to the player as is.
            Translations.send(sender, exception.getMessage());
        }

    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String tag, String[] args) {
        // With no arguments yet, every online player name is offered, without the visibility check
        // used once typing starts.
        if (args.length == 0) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
        }

        if (args.length == 1) {
            return filter(getVisiblePlayers(sender).stream().map(Player::getName), args[0]);
        }

        return new ArrayList<>();
    }

    /**
     * Returns true when the sender lacks the node and has been told so; the node checked here is
     * phoenixduels.commands.duels.
     */
    private boolean validatePermission(CommandSender sender) {
        if (Duels.getConfiguration().getCommands().isRequiredPermission()) {
            if (!sender.hasPermission("phoenixduels.commands.duels")) {
                Translations.send(sender, Translations.t("command-not-allowed"));
                return true;
            }
        }

        return false;
    }
}
