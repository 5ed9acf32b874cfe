/*
 * Handles the duel command for in-game players: challenging another player, and accepting or
 * declining a challenge from a player or their party. onCommand runs a chain of guard checks:
 * sender type, challenge type enabled, cached player data, visibility, self-target, match state,
 * disabled worlds, the target's request setting and the rounds limit. It stops at the first one
 * that fails and sends a translated message. After the guards, the challenge goes straight to
 * ChallengeFacade when a mode is given, is built with the only registered mode when exactly one
 * exists, or is left to a DuelPlayerLayoutMenu whose callback sends it. onTabComplete suggests
 * visible player names, mode identifiers and round counts by argument position.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.ChallengeFacade;
import com.norsavo.phoenixduels.facades.InvitationFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.DuelPlayerLayoutMenu;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The type Duel command.
 */
public class DuelCommand extends PhoenixCommand {

    /**
     * Instantiates a new Duel command.
     */
    public DuelCommand() {
        // Registers with the plugin instance under the duel entry of the configured commands
        // section.
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getDuelAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // /<name> <player>
        if (args.length == 1) {
            // The first argument is either the target or accept/decline, so the names of players
            // visible to the sender are offered, filtered by the partial input.
            return filter(getVisiblePlayers(sender).stream().map(Player::getName), args[0]);
        }
        // For accept and decline, every later position suggests player names filtered by the
        // second argument, so this check has to come before the positional mode and rounds
        // branches.
        if (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("decline")) {
            return filter(getVisiblePlayers(sender).stream().map(Player::getName), args[1]);
        }
        // /<name> <player> <mode>
        if (args.length == 2) {
            // The second position of a challenge offers mode identifiers from the modes manager,
            // filtered by what was typed.
            final List<String> options = filter(Duels.getModesManager().getModesIdentifier(), args[1]);
            if (args[1].isEmpty()) {
            }
            return options;
        }
        // /<name> <player> <mode> <rounds>
        if (args.length == 3) {
            // The third position offers the fixed values 1 through 5, which are not filtered by
            // the partial input and not tied to the configured maximum rounds.
            final List<String> options = IntStream.rangeClosed(1,5).mapToObj(Integer::toString).collect(Collectors.toList());
            if (args[2].isEmpty()) {
            }
            return options;
        }

        // Four or more arguments get no suggestions.
        return Lists.newArrayList();
    }

    private String normalizeTranslation(final String input) {
        return ChatColor.stripColor(Translations.t(input)[0]).toLowerCase();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Everything below needs a Player, because it reads worlds, visibility and the open
        // inventory.
        if(!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;

        // When CHALLENGE is not among the configured allowed profile types, the whole command is
        // refused, including accept and decline.
        if(!Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            Translations.send(player, Translations.t("match-mode-disabled"));
            return;
        }

        // With no arguments, a usage header and the duel usage line are sent, with the label that
        // was used substituted for %command%.
        if(args.length == 0) {
            Translations.send(sender, "",
                    Translations.t("commands.usage")[0],
                    Translations.t("commands.duel", "%command%", label)[0]);
            return;
        }

        // Accept and decline also need the sender's cached player data, so this check comes before
        // them.
        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        if(args[0].equalsIgnoreCase("accept")) {
            if(args.length == 1) {
                Translations.send(sender, "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.invitation-accept", "%command%", label)[0]);
                return;
            }

            // Looks up an online player by name; null means no such player is online.
            Player target = Bukkit.getPlayer(args[1]);

            if(target == null) {
                Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                return;
            }

            // A party invitation is only looked up when the sender leads a party, and it must be
            // one whose challenging leader is the target.
            final PartyImpl leaderParty = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            boolean partyInvitation = true;
            InvitationFacade.Invitation invitation = null;
            if (leaderParty != null && leaderParty.getLeaderUniqueId().equals(player.getUniqueId())) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(leaderParty, challenge -> challenge.getLeaderUniqueId().equals(target.getUniqueId()));
            }
            // Falls back to a direct invitation from the target to the sender, so a party leader
            // with no party invitation from the target still finds a personal one. partyInvitation
            // is cleared so the acceptance goes to the player rather than the party.
            if (invitation == null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(target.getUniqueId(), player.getUniqueId());
                partyInvitation = false;
            }

            if(invitation != null) {
                if (partyInvitation) {
                    // In this path the sender leads a party, so the party is obtained through
                    // getOrCreateParty and the inviter's challenge is accepted on its behalf.
                    PartyImpl targetParty = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                    ChallengeFacade.acceptChallenge(invitation.getInviter(), targetParty);
                } else {
                    ChallengeFacade.acceptChallenge(invitation.getInviter(), player);
                }
            } else {
                // Neither the party lookup nor the direct lookup found an invitation from the
                // target.
                Translations.send(sender, Translations.t("party.errors.no-invitation"));
            }

            return;
        } else if (args[0].equalsIgnoreCase("decline")) {
            // Decline uses the same party-first, then direct, invitation lookup as accept and
            // differs only in calling declineChallenge.
            if(args.length == 1) {
                Translations.send(sender, "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.invitation-decline", "%command%", label)[0]);
                return;
            }

            Player target = Bukkit.getPlayer(args[1]);

            if(target == null) {
                Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                return;
            }

            final PartyImpl leaderParty = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            boolean partyInvitation = true;
            InvitationFacade.Invitation invitation = null;
            if (leaderParty != null && leaderParty.getLeaderUniqueId().equals(player.getUniqueId())) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(leaderParty, challenge -> challenge.getLeaderUniqueId().equals(target.getUniqueId()));
            }
            if (invitation == null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(target.getUniqueId(), player.getUniqueId());
                partyInvitation = false;
            }

            if(invitation != null) {
                if (partyInvitation) {
                    PartyImpl targetParty = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                    ChallengeFacade.declineChallenge(invitation.getInviter(), targetParty);
                } else {
                    ChallengeFacade.declineChallenge(invitation.getInviter(), player);
                }
            } else {
                Translations.send(sender, Translations.t("party.errors.no-invitation"));
            }
            return;
        }

        // Any other first argument names the player to challenge; ArenaMatch.PLAYER_LOOKUP_TABLE
        // gives their match entry if they are in one.
        Player target = Bukkit.getPlayer(args[0]);
        MatchAbstractPlayer targetData = target != null ? ArenaMatch.PLAYER_LOOKUP_TABLE.get(target.getUniqueId()) : null;

        final boolean invitationsInMatchDisabled = Duels.getFeatureToggles().isDisableInvitationsInMatch();

        // A player the sender cannot see gets the same offline message as one who is not online,
        // so hidden players are not revealed.
        if (target == null || !player.canSee(target)) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[0]));
            return;
        }
        if (player.getUniqueId().equals(target.getUniqueId())) {
            Translations.send(player, Translations.t("match.errors.invite-yourself"));
            return;
        }

        // Only while the feature toggle is on is a target who is a team player in a match refused,
        // and the denial also plays a sound.
        if (invitationsInMatchDisabled && targetData != null && targetData.isTeamPlayer()) {
            Translations.send(player, Translations.t("match.errors.player-in-match",
                    "%name%", target.getName()));
            SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
            return;
        }

        // When challenges from disabled worlds are allowed, neither world check runs. Otherwise
        // the sender's world is checked before the target's, each with its own message.
        boolean challengeFromDisabled = Duels.getConfiguration().isAllowChallengesFromDisabledWorlds();
        if (!challengeFromDisabled && Duels.getConfiguration().isWorldDisabled(player.getWorld())) {
            Translations.send(player, Translations.t("match.errors.disabled-world"));
            return;
        }

        if (!challengeFromDisabled && Duels.getConfiguration().isWorldDisabled(target.getWorld())) {
            Translations.send(player, Translations.t("match.errors.disabled-world-other", "%player%", target.getName()));
            return;
        }

        // Player data is fetched again here instead of reusing the earlier check, and it must be
        // present before the challenge goes on.
        final PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);

        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        final PlayerData targetPlayerData = Duels.getPlayersManager().getPlayerIfCached(target, true);

        // Missing target data does not block the challenge, as for party invites. Only a target
        // whose cached setting rejects duel requests is refused.
        if (targetPlayerData != null && targetPlayerData.isRejectingDuelsRequest()) {
            Translations.send(player, Translations.t("requests-off"));
            return;
        }

        // Rounds come from the third argument if given, else from the mode's rounds to win, else
        // 1. For example, '/duel <player> <mode>' with a mode whose rounds to win is 3 gives 3,
        // while '/duel <player> <mode> 0' gives 0, which is raised to 1 below. A non-number sends
        // not-a-number and stops.
        Mode mode = args.length > 1 ? Duels.getModesManager().getModeOrNull(args[1]) : null;
        int rounds = 1;
        if (args.length > 2) {
            final Integer _rounds = readArgumentAsInteger(sender, args[2]);
            if (_rounds == null) return;
            rounds = _rounds;
        } else if (mode != null) {
            rounds = mode.getRoundsToWin();
        }

        // Zero or negative rounds become 1 before the maximum check. With a configured maximum of
        // 5, a request for 7 rounds is refused with a sound, and this happens before any mode
        // permission check.
        if (rounds <= 0) rounds = 1;
        final int maxRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        if (rounds > maxRounds) {
            Translations.send(player, Translations.t("match.errors.max-rounds", "%rounds%", maxRounds));
            SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
            return;
        }

        // This branch handles both no mode argument and a lookup that returned no mode.
        if (mode == null) {
            // With exactly one registered mode there is nothing to choose. A challenge profile for
            // the sender alone is built with that mode, the computed rounds and free-for-all off,
            // and is sent at once.
            if(Duels.getModesManager().getRegisteredModes().size() == 1) {
                mode = Duels.getModesManager().getRegisteredModes().get(0);
                ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(player, true), null);
                profile.setSelectedModeId(mode.getIdentifier());
                profile.setRoundsToWin(rounds);
                profile.setFreeForAllEnabled(false);
                ChallengeFacade.challengePlayer(profile, target);
                player.closeInventory();
            } else {
                // With several modes the sender picks in the duel_player menu, which starts with
                // the computed rounds. Sending happens later, when the menu invokes the callback,
                // which also closes the inventory.
                final DuelPlayerLayoutMenu menu = new DuelPlayerLayoutMenu(
                        MenuRegistry.getInstance().<DuelPlayerLayoutMenu.DuelPlayerConfiguration>getConfiguration("duel_player"),
                        player, target, profile -> {
                    ChallengeFacade.challengePlayer(profile, target);
                    player.closeInventory();
                });
                menu.setRoundsToWin(rounds);
                menu.open(player);
            }

        } else {
            // A mode named in the command is checked against its permission only when it requires
            // one.
            if (mode.isPermissionRequired() && !player.hasPermission(mode.getPermission())) {
                Translations.send(player, Translations.t("errors.mode-no-permission"));
                return;
            }

            ChallengeFacade.challengePlayer(mode, rounds, player, target);

            player.closeInventory();
        }
    }

    /**
     * Parses a round count. Any parse failure sends not-a-number to the sender and returns null,
     * which the caller takes as a signal to stop without further messages.
     */
    private Integer readArgumentAsInteger(CommandSender sender, final String argument) {
        try {
            return Integer.parseInt(argument);
        } catch (final Exception e) {
            sender.sendMessage(Translations.t("not-a-number"));
            return null;
        }
    }
}
