/*
 * Handles the unranked queue subcommand. After confirming that unranked is allowed and the
 * player's data is cached, it reads a team size from args[1], validates any party, and then
 * resolves args[2] as "any", "random" or a mode id. The result is a selection menu, any-mode
 * matchmaking, or an unranked profile for the player or the whole party. Unlike the ranked path,
 * it has no wins requirement.
 */
package com.norsavo.phoenixduels.commands.subcommands.queue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.commands.QueueCommand;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.limbo.command.SubCommand;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.unranked.UnrankedSelectPlayerModeMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QueueUnrankedSubCommand implements SubCommand {

    public QueueUnrankedSubCommand(QueueCommand command) {
    }

    @Override
    public boolean execute(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (!Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            Translations.send(player, Translations.t("match-mode-disabled"));
            return true;
        }

        // Without cached data the player is told so, and nothing else runs.
        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
        }
        else {
            PlayerMode playerMode = null;
            Mode mode = null;
            // Unknown or missing team words leave playerMode null, which leads to the player-mode
            // menu.
            if (args.length > 1)
                switch (args[1].toLowerCase()) {
                    case "solo":
                        playerMode = PlayerMode.UNRANKED_SOLO;
                        break;
                    case "duo":
                        playerMode = PlayerMode.UNRANKED_DUO;
                        break;
                    case "trio":
                        playerMode = PlayerMode.UNRANKED_TRIO;
                        break;
                    case "quad":
                        playerMode = PlayerMode.UNRANKED_QUAD;
                        break;
                }
            PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            if (party != null) {
                if (Duels.getConfiguration().isMatchPreventPartyQueueing()) {
                    Translations.send(player, Translations.t("party.errors.queueing-disabled"));
                    return true;
                }

                if (!party.getLeaderUniqueId().equals(player.getUniqueId())) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return true;
                }

                // Example: if the chosen size allows 2 per team, a party of 3 is refused. Without
                // a size, the check is skipped and the menu decides later.
                if (playerMode != null && party.countParticipants() > ArenaOperations.getPlayersPerTeam(playerMode)) {
                    Translations.send(player, Translations.t("party.errors.many-members"));
                    return true;
                }
            }

            // "any" skips mode resolution entirely and matches across modes for the chosen team
            // size. It requires playerMode, comes after the party checks, and passes only the
            // player, not the party.
            if (playerMode != null && args.length > 2 && args[2].equalsIgnoreCase("any")) {
                MatchFacade.startAnyModeMatchmaking(player, playerMode);
                return true;
            }

            if (args.length > 2) {
                String modeIdentifier = args[2];
                // "random" keeps every registered mode the player has permission for, with no
                // enabled filter. If none remain, the literal word is looked up and normally
                // yields the arena-mode menu.
                if (modeIdentifier.equalsIgnoreCase("random")) {
                    List<String> availableModes = new ArrayList<>(Duels.getModesManager().getModesIdentifier());
                    availableModes.removeIf(modeID -> {
                        Mode m = Duels.getModesManager().getModeOrNull(modeID);
                        return m.isPermissionRequired() && !player.hasPermission(m.getPermission());
                    });
                    if (!availableModes.isEmpty())
                        modeIdentifier = availableModes.get(new Random().nextInt(availableModes.size()));
                }
                mode = Duels.getModesManager().getModeOrNull(modeIdentifier);
            }
            // Without a team size, the player-mode menu opens even if a mode was named. With a
            // size but no resolved mode, the arena-mode menu opens for that size.
            if (playerMode == null) {
                new UnrankedSelectPlayerModeMenu(
                        (UnrankedSelectPlayerModeMenu.UnrankedSelectPlayerModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("unranked_select_player_mode")
                ).open(player);
            }
            else if (mode == null) {
                MenuRegistry.getInstance().getMenu("unranked_select_arena_mode")
                        .withData("playerMode", playerMode)
                        .open(player);
            }
            else {
                // A directly named mode skipped the random-branch permission filter, so its
                // permission is checked here.
                if (mode.isPermissionRequired() && !player.hasPermission(mode.getPermission())) {
                    Translations.send(player, Translations.t("errors.mode-no-permission"));
                    return true;
                }
                UnrankedMatchProfile profile;
                // Non-leaders have already returned, so a non-null party means the leader queues
                // the whole party. The casts rely on the facade returning an UnrankedMatchProfile
                // for ProfileType.UNRANKED.
                if (party == null) {
                    profile = (UnrankedMatchProfile) MatchFacade.generateMatchmakingProfile(player, ProfileType.UNRANKED, playerMode, mode);
                }
                else {
                    profile = (UnrankedMatchProfile) MatchFacade.generateMatchmakingProfile(party, ProfileType.UNRANKED, playerMode, mode);
                }
                MatchFacade.startMatchmaking(profile);
            }
        }
        return true;
    }
}
