/*
 * Routes the queue command. With no arguments it opens the "queue" menu; otherwise the first
 * argument picks an unranked, ranked or FFA subcommand, which receives the full argument array.
 * Before dispatching, the command requires an in-game player, the optional permission check and
 * cached player data. Tab completion follows the same layout: it offers the allowed game types
 * (challenge excluded) and "ffa" when available, then team sizes and mode identifiers for ranked
 * and unranked.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.commands.subcommands.queue.QueueFfaSubCommand;
import com.norsavo.phoenixduels.commands.subcommands.queue.QueueRankedSubCommand;
import com.norsavo.phoenixduels.commands.subcommands.queue.QueueUnrankedSubCommand;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QueueCommand extends PhoenixCommand {

    public QueueCommand() {
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getQueueAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String tag, String[] args) {
        if (args.length == 1) {
            // Enum names are lower-cased to match the case-insensitive checks in onCommand, so
            // UNRANKED becomes "unranked".
            List<String> options = getMatchAllowedGames().stream().map(item -> item.name().toLowerCase()).collect(Collectors.toList());
            if (QueueFfaSubCommand.isAvailable()) {
                options.add("ffa");
            }
            return options;
        }
        // FFA modes come from QueueFfaSubCommand for this particular player, so the sender must be
        // a Player; "random" is added to that list.
        if (args.length == 2 && args[0].equalsIgnoreCase("ffa") && QueueFfaSubCommand.isAvailable() && sender instanceof Player) {
            List<String> modes = new ArrayList<>(QueueFfaSubCommand.availableModeIds((Player) sender));
            modes.add("random");
            return modes;
        }
        // Size and mode suggestions are given for either "ranked" or "unranked" as long as at
        // least one of those two types is allowed.
        if (args.length >= 2 && ( getMatchAllowedGames().contains(ProfileType.UNRANKED) || getMatchAllowedGames().contains(ProfileType.RANKED) ) && (args[0].equalsIgnoreCase("unranked") || args[0].equalsIgnoreCase("ranked"))) {
            if (args.length == 2) {
                return Lists.newArrayList("solo", "duo", "trio", "quad");
            }
            if (args.length == 3) {
                // The third argument offers every mode identifier plus "random"; only unranked
                // also offers "any".
                List<String> modes = new ArrayList<>(Duels.getModesManager().getModesIdentifier());
                modes.add("random");
                if (args[0].equalsIgnoreCase("unranked")) {
                    modes.add("any");
                }
                return modes;
            }
        }
        return Lists.newArrayList();
    }

    /**
     * Gets the allowed game types for the match.
     *
     * @return The allowed game types (excluding CHALLENGE).
     */
    private List<ProfileType> getMatchAllowedGames () {
        // Copies the configured list, so removing CHALLENGE leaves the configuration untouched.
        List<ProfileType> types = new ArrayList<>(Duels.getConfiguration().getAllowedTypes());
        types.remove(ProfileType.CHALLENGE);
        return types;
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;

        // Permission is checked before player data is fetched, so a refused player gets only the
        // not-allowed message.
        if (validatePermission(sender)) return;

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        if (args.length == 0) {
            if (validatePermission(sender)) return;

            MenuRegistry.getInstance().getMenu("queue").open(player);
        } else {
            if (args[0].equalsIgnoreCase("unranked")) {
                // A new subcommand instance is built on each call and receives this command and
                // the unchanged args, so args[0] is still the queue type there.
                new QueueUnrankedSubCommand(this).execute(sender, command, label, args);
            } else if (args[0].equalsIgnoreCase("ranked")) {
                new QueueRankedSubCommand(this).execute(sender, command, label, args);
            } else if (args[0].equalsIgnoreCase("ffa")) {
                new QueueFfaSubCommand(this).execute(sender, command, label, args);
            } else Translations.send(sender, Translations.t("unknown-argument"));
        }
    }

    /**
     * Returns true when the sender was refused and has already been told, so callers can simply
     * return. When the configuration does not require permissions, it always returns false.
     */
    private boolean validatePermission(CommandSender sender) {
        if (Duels.getConfiguration().getCommands().isRequiredPermission()) {
            if (!sender.hasPermission("phoenixduels.commands.queue")) {
                Translations.send(sender, Translations.t("command-not-allowed"));
                return true;
            }
        }

        return false;
    }
}
