/*
 * Handles the free-for-all queue subcommand, which is premium-only and uses the unranked profile
 * type. execute resolves a mode from args[1] and passes a single-player matchmaking profile to
 * MatchFacade. The checks run in a fixed order: edition, then isAvailable, then party and queue
 * state through checkCanQueue, and only then are arguments read, so a sender who cannot queue
 * never gets a menu or a profile. With no mode argument, the unranked arena-mode menu opens tagged
 * with FFA_QUEUE, and "random" picks from availableModeIds.
 */
package com.norsavo.phoenixduels.commands.subcommands.queue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.commands.QueueCommand;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.command.SubCommand;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QueueFfaSubCommand implements SubCommand {

    /**
     * The parent command is accepted but not stored, and the class has no fields.
     */
    public QueueFfaSubCommand(QueueCommand command) {
    }

    /**
     * True only on the premium edition with unranked profiles allowed in the configuration.
     * execute tests the edition on its own first, so a non-premium sender gets the teaser or
     * unknown-argument reply instead of the disabled message.
     */
    public static boolean isAvailable() {
        return Duels.getEdition() == Edition.PREMIUM
                && Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED);
    }

    /**
     * Collects the identifiers of enabled modes that MatchFacade reports as open to this viewer in
     * FFA_QUEUE. The random branch uses this list and stops on an empty result before drawing any
     * index.
     */
    public static List<String> availableModeIds(Player viewer) {
        return Duels.getModesManager().getModes().stream()
                .filter(mode -> mode.isEnabled() && MatchFacade.isModeAvailableTo(mode, PlayerMode.FFA_QUEUE, viewer))
                .map(Mode::getIdentifier).collect(Collectors.toList());
    }

    /**
     * Sends the first failing reason and returns false. A party passes only if party queueing is
     * not prevented, the player leads it and it has at most one participant, so a lone leader can
     * still queue. The queue-map check applies with or without a party.
     */
    public static boolean checkCanQueue(Player player) {
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        if (party != null) {
            if (Duels.getConfiguration().isMatchPreventPartyQueueing()) {
                Translations.send(player, Translations.t("party.errors.queueing-disabled"));
                return false;
            }
            if (!party.getLeaderUniqueId().equals(player.getUniqueId())) {
                Translations.send(player, Translations.t("party.errors.only-party-owner"));
                return false;
            }
            if (party.countParticipants() > 1) {
                Translations.send(player, Translations.t("party.errors.many-members"));
                return false;
            }
        }
        // The queue map is keyed by UUID, so a player already present in it is refused a second
        // entry.
        if (Duels.getMatchsManager().getInQueue().containsKey(player.getUniqueId())) {
            Translations.send(player, Translations.t("queue.already-in"));
            return false;
        }
        return true;
    }

    @Override
    public boolean execute(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (Duels.getEdition() != Edition.PREMIUM) {
            // On other editions, holders of the admin permission see a premium teaser, and
            // everyone else gets the same reply as for an unrecognised argument.
            if (player.hasPermission("phoenixduels.admin")) {
                PremiumTeasers.send(player, "ffa-queue");
            } else {
                Translations.send(player, Translations.t("unknown-argument"));
            }
            return true;
        }
        if (!isAvailable()) {
            Translations.send(player, Translations.t("match-mode-disabled"));
            return true;
        }
        if (!checkCanQueue(player)) return true;

        // The mode is read from args[1]. Without it, the player picks the mode in the menu
        // instead.
        if (args.length < 2) {
            MenuRegistry.getInstance().getMenu("unranked_select_arena_mode")
                    .withData("playerMode", PlayerMode.FFA_QUEUE)
                    .open(player);
            return true;
        }

        Mode mode;
        if (args[1].equalsIgnoreCase("random")) {
            List<String> modes = availableModeIds(player);
            if (modes.isEmpty()) {
                Translations.send(player, Translations.t("queue.ffa.no-modes"));
                return true;
            }
            // Example: with three ids, nextInt(3) gives 0, 1 or 2, each selecting one list entry,
            // and that id is then looked up again to get the Mode.
            mode = Duels.getModesManager().getModeOrNull(modes.get(new Random().nextInt(modes.size())));
        } else {
            mode = Duels.getModesManager().getModeOrNull(args[1]);
        }
        // Reached for an unknown id. After "random", the message echoes the literal word.
        if (mode == null) {
            Translations.send(player, Translations.t("errors.mode-does-not-exist", "%identifier%", args[1]));
            return true;
        }
        // A mode given by name has passed no filter, so permission and FFA support are both
        // checked here before any profile is built.
        if (mode.isPermissionRequired() && !player.hasPermission(mode.getPermission())) {
            Translations.send(player, Translations.t("errors.mode-no-permission"));
            return true;
        }
        if (!mode.isFfaQueueAllowed()) {
            Translations.send(player, Translations.t("queue.ffa.mode-not-supported"));
            return true;
        }

        // The profile is always built for the player alone, never for the party, which matches the
        // one-participant rule in checkCanQueue.
        MatchProfile profile = MatchFacade.generateMatchmakingProfile(player, ProfileType.UNRANKED, PlayerMode.FFA_QUEUE, mode);
        MatchFacade.startMatchmaking(profile);
        return true;
    }
}
