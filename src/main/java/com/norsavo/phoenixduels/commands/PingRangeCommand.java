/*
 * Lets an in-game player choose a ping range, stored on their cached player data as a millisecond
 * value, either by naming one or, with no argument, by cycling to the next one. Input is checked
 * against the list from MatchFacade.getPingRanges. The same list drives both tab completion and
 * the error message for unknown input, and any value of zero or below in it is shown as
 * "unrestricted".
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PingRangeCommand extends PhoenixCommand {

    /** The wildcard token accepted by the command for no ping restriction. */
    private static final String UNRESTRICTED = "unrestricted";

    public PingRangeCommand() {
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getPingRangeAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String tag, String[] args) {
        List<String> completions = new ArrayList<String>();
        if (args.length == 1) {
            // Lower-cases the typed text with the root locale and keeps each option that starts
            // with it; with ranges of 0, 100 and 150, typing "1" offers "100" and "150".
            String partial = args[0].toLowerCase(Locale.ROOT);
            for (String option : options()) {
                if (option.startsWith(partial)) {
                    completions.add(option);
                }
            }
        }
        return completions;
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;
        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);

        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        int target;
        if (args.length == 0) {
            // Cycle through the available ranges.
            target = MatchFacade.nextPingRange(data.getPingRange());
        } else {
            Integer parsed = parse(args[0]);
            if (parsed == null) {
                // Lists every accepted input so the player can retry, for example "unrestricted,
                // 100, 150".
                Translations.send(player, Translations.t("ping-range.unknown",
                        "%input%", args[0], "%ranges%", String.join(", ", options())));
                return;
            }
            target = parsed;
        }

        // This line is reached only with a value from nextPingRange or from a successful parse, so
        // unknown input never changes the stored range.
        data.setPingRange(target);
        Translations.send(player, Translations.t("ping-range.set",
                "%range%", MatchFacade.formatPingRange(target)));
    }

    /**
     * Parses a user-provided range ("100", "100ms", or "unrestricted") into a
     * millisecond bucket, or {@code null} when it is not one of the configured ranges.
     */
    private static Integer parse(String input) {
        // Lower-cases, strips every "ms" and trims, so " 100MS " becomes "100" before the checks
        // below.
        String value = input.toLowerCase(Locale.ROOT).replace("ms", "").trim();
        // The wildcard maps straight to 0, without checking whether 0 is in the configured list.
        if (value.equals(UNRESTRICTED)) {
            return 0;
        }
        try {
            int range = Integer.parseInt(value);
            // A number that parses but is not a configured range, such as "75" when only 0, 100
            // and 150 exist, yields null just as non-numeric text does.
            return MatchFacade.getPingRanges().contains(range) ? range : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /** The accepted command inputs (the numeric buckets, with "unrestricted" for no limit). */
    private static List<String> options() {
        List<String> options = new ArrayList<String>();
        for (int range : MatchFacade.getPingRanges()) {
            options.add(range <= 0 ? UNRESTRICTED : String.valueOf(range));
        }
        return options;
    }
}
