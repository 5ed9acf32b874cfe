/*
 * Handles the party command: tab-completion suggestions and dispatch of each subcommand a player
 * types. onCommand first rejects console senders and players whose data is not cached. It then
 * either opens the "party" menu or switches on the lower-cased first argument. Each branch calls
 * validatePermission, finds the sender's party through the party manager (or, for accept and
 * decline, through PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE keyed by the leader's UUID), and checks
 * leadership and argument count. It then hands the change to PartiesFacade or the party manager,
 * or opens a menu whose callback starts matchmaking or a challenge and refreshes the party menu.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.party.ChooseOpponentPartyMenuConfiguration;
import com.norsavo.phoenixduels.facades.ChallengeFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.ChooseOpponentPartyLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyFfaLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyMultiTeamLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyTeamFightLayoutMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class PartyCommand extends PhoenixCommand {

    /**
     * The plugin instance and the party alternative read from the commands configuration are
     * passed to PhoenixCommand.
     */
    public PartyCommand() {
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getPartyAlternative());
    }

    /**
     * Suggestions are built only for the first and second argument positions; every other
     * position, and any unmatched subcommand, falls through to an empty list. Each candidate
     * stream is handed to filter together with the partially typed argument.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // A console sender counts as having no party, so it gets the short list below.
            boolean hasParty = sender instanceof Player && Duels.getPartyManager().getPartyOrNull(((Player) sender).getUniqueId()) != null;
            if (!hasParty) { //show different options in case of no party
                // Without a party, only accept, create and decline are offered.
                return filter(Lists.newArrayList("accept", "create", "decline").stream(), args[0]);
            }
            return filter(Lists.newArrayList("accept", "decline", "invite", "create", "leave", "disband", "kick", "kickoffline", "transfer",
                    "ffa", "play", "multifight", "fight", "challenge", "chat", "help").stream(), args[0]);
        } else if (args.length == 2) {
            // accept and decline take the inviting leader's name and invite takes the invitee's
            // name, so all three complete from the players visible to the sender.
            if (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("decline") || args[0].equalsIgnoreCase("invite")) {
                return filter(getVisiblePlayers(sender).stream().map(HumanEntity::getName), args[1]);
            } else if (args[0].equalsIgnoreCase("multifight")) {
                // Offers the team counts 2 to 4, the same range onCommand enforces for multifight.
                return filter(Lists.newArrayList("2", "3", "4").stream(), args[1]);
            } else if (args[0].equalsIgnoreCase("kick") || args[0].equalsIgnoreCase("transfer")) {
                // Console senders and players without a party get no names here.
                if (!(sender instanceof Player)) return Lists.newArrayList();
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(((Player) sender).getUniqueId());
                if (party == null) return Lists.newArrayList();
                // The leader is left out because kick and transfer both reject the leader as a
                // target.
                return filter(party.getMembers().values().stream()
                        .filter(participant -> !participant.getUniqueId().equals(party.getLeaderUniqueId()))
                        .map(Participant::getName), args[1]);
            }
        }

        return Lists.newArrayList();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }
        Player player = (Player) sender;

        // This runs before any subcommand, so every branch below can assume the sender's data is
        // cached at this moment.
        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        // A bare command opens the main party menu. It is still gated by validatePermission.
        if (args.length == 0) {
            if (validatePermission(sender)) return;
            MenuRegistry.getInstance().getMenu("party").open(player);
            return;
        }

        // Lower-casing makes subcommands case-insensitive, for example "ACCEPT" reaches the accept
        // case. Anything unmatched reaches default.
        switch (args[0].toLowerCase()) {
            // args[1] names the leader of the inviting party, not the party itself.
            case "accept": {
                if (validatePermission(sender)) return;
                if (args.length == 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.invitation-accept", "%command%", label)[0]);
                    return;
                }

                // Bukkit.getPlayer yields null when no online player matches the name, which is
                // reported as offline.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return;
                }
                // The lookup table maps a player UUID to a party. The named player must be that
                // party's leader, so naming an ordinary member of a party gives the no-invite
                // message.
                PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(target.getUniqueId());
                if (party == null || !party.getLeaderUniqueId().equals(target.getUniqueId())) {
                    Translations.send(sender, Translations.t("party.errors.no-invite"));
                    return;
                }
                // A pending invitation shows up as a participant entry for the sender that is not
                // yet accepted. No entry means no invite.
                Participant participant = party.getParticipant(player.getUniqueId());
                if (participant == null) {
                    Translations.send(sender, Translations.t("party.errors.no-invite"));
                    return;
                }

                // An already accepted participant is a full member, so accepting again is refused.
                if (participant.isAccepted()) {
                    Translations.send(sender, Translations.t("party.errors.already-in"));
                    return;
                }

                PartiesFacade.acceptInvitation(player, party);
                break;
            }
            // Runs the same leader, participant and accepted checks as accept, and differs only in
            // the final facade call.
            case "decline": {
                if (validatePermission(sender)) return;
                if (args.length == 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.invitation-decline", "%command%", label)[0]);
                    return;
                }

                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return;
                }
                PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(target.getUniqueId());
                if (party == null || !party.getLeaderUniqueId().equals(target.getUniqueId())) {
                    Translations.send(sender, Translations.t("party.errors.no-invite"));
                    return;
                }
                Participant participant = party.getParticipant(player.getUniqueId());
                if (participant == null) {
                    Translations.send(sender, Translations.t("party.errors.no-invite"));
                    return;
                }

                if (participant.isAccepted()) {
                    Translations.send(sender, Translations.t("party.errors.already-in"));
                    return;
                }

                PartiesFacade.declineInvitation(player, party);
                break;
            }
            case "invite": {
                if (validatePermission(sender)) return;
                if (args.length == 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.invite", "%command%", label)[0]);
                    return;
                }

                Player target = Bukkit.getPlayer(args[1]);
                // An online player the sender cannot see gets the same offline message as a
                // missing one, so the reply does not reveal a hidden player.
                if (target == null || !player.canSee(target)) {
                    Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                    return;
                }
                if (player.getUniqueId().equals(target.getUniqueId())) {
                    Translations.send(sender, Translations.t("party.errors.invite-yourself"));
                    return;
                }

                // The sender's data is fetched again because it could have left the cache since
                // the check at the top of onCommand.
                PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
                if (data == null) {
                    Translations.send(player, Translations.t("data-not-available"));
                    return;
                }

                // The target is refused only when its data is cached and its rejecting flag is
                // set. Missing target data lets the invite go ahead.
                PlayerData targetPlayerData = Duels.getPlayersManager().getPlayerIfCached(target, true);
                if (targetPlayerData != null && targetPlayerData.isRejectingPartyRequest()) {
                    Translations.send(player, Translations.t("requests-off"));
                    return;
                }

                // A party is created for the inviter on the spot if it has none, so invite works
                // without a prior create.
                PartyImpl party = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                PartiesFacade.invitePlayer(party, target);
                break;
            }
            // Creation is gated by both the general command permission and, when the configuration
            // requires it, the separate create permission checked below.
            case "create": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                boolean requirePermissionToCreate = Duels.getConfiguration().isPartyRequirePermissionToCreate();

                // The create permission node is checked only when the configuration flag is on.
                // Otherwise any player passing validatePermission may create.
                if (requirePermissionToCreate && !player.hasPermission("phoenixduels.party.create")) {
                    Translations.send(player, Translations.t("command-not-allowed"));
                    return;
                }

                // A player may belong to only one party, so an existing one blocks creation.
                if (party != null) {
                    Translations.send(player, Translations.t("party.errors.already-in-other"));
                    return;
                }
                Translations.send(player, Translations.t("party.info.created"));
                // The Player overload is used here, while invite passes the UUID. Both return the
                // sender's party, creating it when absent.
                Duels.getPartyManager().getOrCreateParty(player);
                // The info menu opens right after creation so the new leader sees the party at
                // once.
                MenuRegistry.getInstance().getMenu("party_info").open(player);
                break;
            }
            // Any member, leader or not, may leave. Only the existence of a party is checked.
            case "leave": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                PartiesFacade.leaveParty(party, player);
                break;
            }
            // Disbanding is leader-only and goes through a confirmation menu instead of acting
            // immediately.
            case "disband": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                if (!party.isLeader(player)) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return;
                }
                // The title and lore are fixed English text, not translation keys. The first
                // runnable runs on confirm and repeats the leave call made by the leave
                // subcommand, with the leader as the player. The second runnable is an empty
                // cancel action.
                ConfirmationMenu disbandConfirmation = new ConfirmationMenu(
                        (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                        "Confirmation - Party Disband",
                        Lists.newArrayList("&7This will kick all members and", "&7cannot be undone."),
                        () -> PartiesFacade.leaveParty(party, player), () -> {}
                );
                disbandConfirmation.open(player);
                break;
            }
            case "kick": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                if (!party.isLeader(player)) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return;
                }
                if (args.length == 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.party-kick", "%command%", label)[0]);
                    return;
                }
                // The first member whose name matches args[1] ignoring case is taken. Members are
                // matched by stored name, so an offline member can still be kicked by name.
                Participant target = null;
                for (Participant participant : party.getMembers().values()) {
                    if (participant.getName().equalsIgnoreCase(args[1])) {
                        target = participant;
                        break;
                    }
                }
                if (target == null) {
                    Translations.send(player, Translations.t("party.errors.player-not-in"));
                    return;
                }
                // The leader appears in the member map too, so this check stops the leader from
                // kicking themselves.
                if (target.getUniqueId().equals(party.getLeaderUniqueId())) {
                    Translations.send(player, Translations.t("party.errors.cannot-kick-leader"));
                    return;
                }
                // The kick goes through the facade by UUID rather than by the typed name.
                PartiesFacade.kickPlayer(party, target.getUniqueId());
                break;
            }
            case "transfer": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                if (!party.isLeader(player)) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return;
                }
                if (args.length == 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.party-transfer", "%command%", label)[0]);
                    return;
                }
                // Uses the same case-insensitive first-match name search as kick.
                Participant target = null;
                for (Participant participant : party.getMembers().values()) {
                    if (participant.getName().equalsIgnoreCase(args[1])) {
                        target = participant;
                        break;
                    }
                }
                if (target == null) {
                    Translations.send(player, Translations.t("party.errors.player-not-in"));
                    return;
                }
                if (target.getUniqueId().equals(party.getLeaderUniqueId())) {
                    Translations.send(player, Translations.t("party.errors.transfer-self"));
                    return;
                }
                // Leadership passes only to an online member. The check uses the member's UUID, so
                // a renamed player is still found.
                if (Bukkit.getPlayer(target.getUniqueId()) == null) {
                    Translations.send(player, Translations.t("party.errors.transfer-offline", "%player%", target.getName()));
                    return;
                }
                // The facade takes the UUID of the member who will become leader.
                PartiesFacade.promotePlayer(party, target.getUniqueId());
                break;
            }
            // Removes every offline member except the leader in one action. It is leader-only.
            case "kickoffline": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                if (!party.isLeader(player)) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return;
                }
                // Members are collected first, and the kicks run after the scan, so the member map
                // is not being changed while it is iterated.
                List<Participant> offlineMembers = new ArrayList<>();
                for (Participant participant : party.getMembers().values()) {
                    if (!participant.isOnline() && !participant.getUniqueId().equals(party.getLeaderUniqueId())) {
                        offlineMembers.add(participant);
                    }
                }
                if (offlineMembers.isEmpty()) {
                    Translations.send(player, Translations.t("party.info.kickoffline-none"));
                    return;
                }
                // Builds a comma-separated list, for example two offline members "A" and "B" give
                // "A, B". The names are captured before the kicks remove them.
                StringBuilder namesJoined = new StringBuilder();
                for (int i = 0; i < offlineMembers.size(); i++) {
                    if (i > 0) namesJoined.append(", ");
                    namesJoined.append(offlineMembers.get(i).getName());
                }
                // Kicks go straight to the party manager, not the facade. One summary message and
                // one menu refresh follow after all kicks instead of one per member.
                for (Participant participant : offlineMembers) {
                    Duels.getPartyManager().kickPlayer(party, participant.getUniqueId());
                }
                // %players% in the translated text is replaced with the joined names.
                party.sendMessage(Translations.t("party.info.kickoffline-kicked", "%players%", namesJoined.toString()));
                party.refreshPartyMenu();
                break;
            }
            // Premium-only. Other editions get a teaser, and no party lookup happens.
            case "ffa": {
                if (validatePermission(sender)) return;
                if (Duels.getEdition() != Edition.PREMIUM) {
                    PremiumTeasers.send(player, "party-ffa");
                    return;
                }
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                // Any member, not only the leader, can open this menu. The callback refreshes the
                // party menu only when startMatchmaking reports success with the chosen profile.
                PartyFfaLayoutMenu ffaMenu = new PartyFfaLayoutMenu(
                        (PartyFfaLayoutMenu.PartyFfaMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_ffa"),
                        party,
                        profile -> {
                            if (MatchFacade.startMatchmaking(profile)) {
                                party.refreshPartyMenu();
                            }
                        }
                );
                ffaMenu.open(player);
                break;
            }
            // Premium-only. After the edition check there is no break, so execution continues into
            // the fight case.
            case "play": {
                if (validatePermission(sender)) return;
                if (Duels.getEdition() != Edition.PREMIUM) {
                    PremiumTeasers.send(player, "party-play");
                    return;
                }
                // falls through to "fight"
            }
            // fight itself has no edition check, so it is available in every edition, while play
            // reaches it only on premium.
            case "fight": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                // A non-leader opens the menu with an empty team array, so only the leader gets a
                // starting team split.
                PartyTeamGroup[] initialTeams = new PartyTeamGroup[0];
                if (party.isLeader(player)) {
                    // With two or more members the party manager splits them into two groups. A
                    // one-member party instead gets a single group holding every member key.
                    initialTeams = party.getMembers().size() >= 2
                            ? Duels.getPartyManager().createTeamFightGroups(party, 2)
                            : new PartyTeamGroup[]{new PartyTeamGroup(party, party.getMembers().keySet(), true)};
                }
                PartyTeamFightLayoutMenu teamFightMenu = new PartyTeamFightLayoutMenu(
                        (PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_teamfight"),
                        party,
                        initialTeams,
                        profile -> {
                            // The party menu is refreshed only when matchmaking actually started.
                            if (MatchFacade.startMatchmaking(profile)) {
                                party.refreshPartyMenu();
                            }
                        }
                );
                teamFightMenu.open(player);
                break;
            }
            // Premium-only. It is like fight but lets the leader choose the number of teams.
            case "multifight": {
                if (validatePermission(sender)) return;
                if (Duels.getEdition() != Edition.PREMIUM) {
                    PremiumTeasers.send(player, "party-multifight");
                    return;
                }
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                PartyTeamGroup[] multiTeams = new PartyTeamGroup[0];
                if (party.isLeader(player)) {
                    // Defaults to two teams when no count is given.
                    int teamCount = 2;
                    // The count argument is parsed only for the leader. A non-leader's argument is
                    // ignored, even a malformed one.
                    if (args.length > 1) {
                        try {
                            teamCount = Integer.parseInt(args[1]);
                        } catch (NumberFormatException e) {
                            Translations.send(player, Translations.t("party.errors.invalid-team-count"));
                            return;
                        }
                        // Only 2, 3 or 4 are accepted, for example "multifight 5" and "multifight
                        // x" both give the invalid-team-count message.
                        if (teamCount < 2 || teamCount > 4) {
                            Translations.send(player, Translations.t("party.errors.invalid-team-count"));
                            return;
                        }
                    }
                    // When there are fewer members than teams, all members go into one group. For
                    // example, 3 members asked for 4 teams get one group of 3, while 4 members get
                    // createTeamFightGroups(party, 4).
                    multiTeams = party.getMembers().size() >= teamCount
                            ? Duels.getPartyManager().createTeamFightGroups(party, teamCount)
                            : new PartyTeamGroup[]{new PartyTeamGroup(party, party.getMembers().keySet(), true)};
                }
                PartyMultiTeamLayoutMenu multiTeamMenu = new PartyMultiTeamLayoutMenu(
                        (PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_multiteam"),
                        party,
                        multiTeams,
                        profile -> {
                            if (MatchFacade.startMatchmaking(profile)) {
                                party.refreshPartyMenu();
                            }
                        }
                );
                multiTeamMenu.open(player);
                break;
            }
            // Leader-only. Behaviour depends on whether the party already has a pending challenge.
            case "challenge": {
                if (validatePermission(sender)) return;
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                if (!party.isLeader(player)) {
                    Translations.send(player, Translations.t("party.errors.only-party-owner"));
                    return;
                }
                // With no pending challenge, the leader first picks an opponent party. That choice
                // opens the match-creation menu, whose callback sends the challenge with the built
                // profile p to the chosen opponent.
                if (party.getPendingChallenge() == null) {
                    ChooseOpponentPartyLayoutMenu layout = new ChooseOpponentPartyLayoutMenu(
                            (ChooseOpponentPartyMenuConfiguration) MenuRegistry.getInstance().getConfiguration("custom_challenge_opponent"),
                            party,
                            opponent -> {
                                CreateMatchLayoutMenu menu = new CreateMatchLayoutMenu(
                                        (CreateMatchLayoutMenu.CreateMatchConfiguration) MenuRegistry.getInstance().getConfiguration("create_match"),
                                        party,
                                        false,
                                        p -> ChallengeFacade.challengeParty(p, opponent)
                                );
                                // The creation menu is opened through a CustomLayoutView bound to
                                // the leader, not through open(player).
                                ContainerLayout.CustomLayoutView view = new ContainerLayout.CustomLayoutView(menu, player);
                                menu.open(view);
                            },
                            null
                    );
                    layout.open(player);
                    break;
                }
                // With a challenge already pending, a leader who is queued stops here without a
                // message.
                if (Duels.getMatchsManager().isInQueue(player)) {
                    return;
                }
                // The second team's acceptance is checked only when that team slot exists in the
                // pending challenge.
                if (party.getPendingChallenge().containsTeam(GameTeam.SECOND)
                        && !party.getPendingChallenge().getTeam(GameTeam.SECOND).getGroup().asParty().isAccepted()) {
                    return;
                }
                break;
            }
            // The usage check comes before the party lookup, so a bare "chat" shows usage even to
            // a player without a party.
            case "chat": {
                if (validatePermission(sender)) return;
                if (args.length == 1) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.party-chat", "%command%", label)[0]);
                    return;
                }
                PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
                if (party == null) {
                    Translations.send(player, Translations.t("party.errors.not-exist"));
                    return;
                }
                // Joins every argument after the subcommand with single spaces, for example "chat
                // hello there" gives "hello there".
                String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // The configured chat format has %player% and %message% replaced, and the result
                // is sent to the whole party.
                party.sendMessage(Translations.r(
                        Duels.getConfiguration().getPartyChatFormat(),
                        "%player%", player.getName(),
                        "%message%", message
                ));
                break;
            }
            // This case has no braces. The break inside the if is what keeps a player without a
            // party from also getting the full list below.
            case "help":
                if (validatePermission(sender)) return;
                // A player without a party sees only create, accept and decline, matching the
                // short tab-completion list.
                if (Duels.getPartyManager().getPartyOrNull(player.getUniqueId()) == null) {
                    Translations.send(sender, "", Translations.t("commands.usage")[0],
                            Translations.t("commands.party-create", "%command%", label)[0],
                            Translations.t("commands.invitation-accept", "%command%", label)[0],
                            Translations.t("commands.invitation-decline", "%command%", label)[0]);
                    break;
                }
                Translations.send(sender, "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.party-create", "%command%", label)[0],
                        Translations.t("commands.invite", "%command%", label)[0],
                        Translations.t("commands.invitation-accept", "%command%", label)[0],
                        Translations.t("commands.invitation-decline", "%command%", label)[0],
                        Translations.t("commands.party-leave", "%command%", label)[0],
                        Translations.t("commands.party-disband", "%command%", label)[0],
                        Translations.t("commands.party-kick", "%command%", label)[0],
                        Translations.t("commands.party-kickoffline", "%command%", label)[0],
                        Translations.t("commands.party-transfer", "%command%", label)[0],
                        Translations.t("commands.party-ffa", "%command%", label)[0],
                        Translations.t("commands.party-play", "%command%", label)[0],
                        Translations.t("commands.party-fight", "%command%", label)[0],
                        Translations.t("commands.party-multifight", "%command%", label)[0],
                        Translations.t("commands.party-challenge", "%command%", label)[0],
                        Translations.t("commands.party-chat", "%command%", label)[0],
                        Translations.t("commands.party-help", "%command%", label)[0]);
                break;
            // Unrecognised subcommands get the unknown-argument message. No permission check runs
            // first.
            default:
                Translations.send(sender, Translations.t("unknown-argument"));
                break;
        }
    }

    /**
     * Returns true when the caller must stop, so each branch reads "if
     * (validatePermission(sender)) return". The permission node is enforced only when the
     * configuration requires it, and the denial message is sent here so callers need not send one.
     */
    private boolean validatePermission(CommandSender sender) {
        if (Duels.getConfiguration().getCommands().isRequiredPermission() && !sender.hasPermission("phoenixduels.commands.party")) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return true;
        }
        return false;
    }
}
