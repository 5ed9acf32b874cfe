/*
 * Handles the ranked queue subcommand. After confirming that ranked is allowed and the player's
 * data is cached, it enforces an optional unranked-wins requirement, reads a team size from
 * args[1] and a mode from args[2], and validates any party. It then opens a selection menu or
 * builds and starts a ranked profile. Party checks run before mode resolution, so a refused party
 * never reaches a menu. A leader with a party queues the party's profile, and anyone else gets a
 * solo profile.
 */
package com.norsavo.phoenixduels.commands.subcommands.queue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.commands.QueueCommand;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.limbo.command.SubCommand;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.matchs.profiles.RankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.ranked.RankedSelectPlayerModeMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QueueRankedSubCommand implements SubCommand {

    private final ModesManager manager = Duels.getModesManager();

    public QueueRankedSubCommand(QueueCommand command) {
    }

    @Override
    public boolean execute(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (!Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            Translations.send(player, Translations.t("match-mode-disabled"));
            return true;
        }
        // A null result sends the data-not-available message and skips every later step; the
        // method still returns true.
        PlayerData playerData = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (playerData == null) {
            Translations.send(player, Translations.t("data-not-available"));
        }
        else {
            SettingsConfiguration config = Duels.getConfiguration();
            // Example: with a requirement of 10 and 7 unranked wins, queueing is refused and 3 is
            // reported as missing.
            if (config.isRankedUnrankedGamesRequirementEnabled()) {
                int unrankedWins = playerData.getUnrankedWins();
                int requirement = config.getRankedUnrankedGamesRequirementAmount();
                if (unrankedWins < requirement) {
                    Translations.send(player, Translations.t("insufficient-unranked-games", "%missing%", requirement - unrankedWins));
                    return true;
                }
            }
            PlayerMode playerMode = null;
            Mode mode = null;
            // An absent or unrecognised team word leaves playerMode null, which later opens the
            // player-mode menu rather than failing.
            if (args.length > 1)
                switch (args[1].toLowerCase()) {
                    case "solo":
                        playerMode = PlayerMode.RANKED_SOLO;
                        break;
                    case "duo":
                        playerMode = PlayerMode.RANKED_DUO;
                        break;
                    case "trio":
                        playerMode = PlayerMode.RANKED_TRIO;
                        break;
                    case "quad":
                        playerMode = PlayerMode.RANKED_QUAD;
                        break;
                }
            PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            if (party != null) {
                if (config.isMatchPreventPartyQueueing()) {
                    Translations.send(player, Translations.t("party.errors.queueing-disabled"));
                    return true;
                }

                if (!party.getLeaderUniqueId().equals(player.getUniqueId())) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return true;
                }

                // The size check needs a team size, so with no playerMode a party of any size
                // passes on to the menu. Example: if the chosen mode allows 2 per team, a party of
                // 3 is refused.
                if (playerMode != null && party.countParticipants() > ArenaOperations.getPlayersPerTeam(playerMode)) {
                    Translations.send(player, Translations.t("party.errors.many-members"));
                    return true;
                }
            }
            if (args.length > 2) {
                String modeIdentifier = args[2];
                // "random" draws from every registered mode id except those whose permission the
                // player lacks. Enabled state is not filtered here. If nothing remains, the
                // literal "random" is looked up as an id.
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
            // The fallbacks apply in order. Without a team size, the player-mode menu opens
            // whatever mode was given. With a team size but no resolved mode, the arena-mode menu
            // opens carrying that playerMode.
            if (playerMode == null) {
                new RankedSelectPlayerModeMenu((RankedSelectPlayerModeMenu.RankedSelectPlayerModeMenuConfiguration) MenuRegistry.getInstance().getConfiguration("ranked_select_player_mode")).open(player);
            }
            else if (mode == null) {
                MenuRegistry.getInstance().getMenu("ranked_select_arena_mode")
                        .withData("playerMode", playerMode)
                        .open(player);
            }
            else {
                // Re-checked because a mode named directly skipped the random-branch filter.
                if (mode.isPermissionRequired() && !player.hasPermission(mode.getPermission())) {
                    Translations.send(player, Translations.t("errors.mode-no-permission"));
                    return true;
                }
                RankedMatchProfile profile;
                // A non-leader has already returned, so a non-null party here means the leader
                // queues for the whole party. Both casts rely on the facade returning a
                // RankedMatchProfile for ProfileType.RANKED.
                if (party == null) {
                    profile = (RankedMatchProfile) MatchFacade.generateMatchmakingProfile(player, ProfileType.RANKED, playerMode, mode);
                }
                else {
                    profile = (RankedMatchProfile) MatchFacade.generateMatchmakingProfile(party, ProfileType.RANKED, playerMode, mode);
                }
                MatchFacade.startMatchmaking(profile);
            }
        }
        return true;
    }
}
