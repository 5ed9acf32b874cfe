/*
 * Turns player and party challenges into invitations and routes the answers back. challengePlayer
 * and challengeParty check for duplicate invitations and disabled worlds, then register the
 * invitation with the matches manager together with accept, decline and expiry callbacks. After
 * that they send the opponent the invitation text with clickable accept and decline commands, and
 * they notify the challenging side. An accepted invitation takes the profile out of the queue and
 * starts matchmaking. The cancel, accept and decline methods check that the player or party is
 * really on the invitation and delegate to InvitationFacade's factory, turning an
 * IllegalArgumentException into a red chat message instead of passing it on.
 */
package com.norsavo.phoenixduels.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChallengeFacade {


    /**
     * Builds a fresh profile led by the inviter alone, where a null mode leaves no mode selected,
     * and hands it to the overload below.
     */
    public static void challengePlayer(Mode mode, int roundsToWin, Player inviter, Player opponent) {
        ChallengeMatchProfile challenge = new ChallengeMatchProfile(new SingletonGroup(inviter, true), null);
        if (mode != null) {
            challenge.setSelectedModeId(mode.getIdentifier());
        }
        challenge.setRoundsToWin(roundsToWin);
        challengePlayer(challenge, opponent);
    }

    /**
     * Challenge a player.
     *
     * @param challenge   Profile of the challenge.
     * @param opponent    Player to challenge.
     */
    public static void challengePlayer(ChallengeMatchProfile challenge, Player opponent) {
        // This check sits outside the try, so whatever it raises is not caught here and reaches
        // the caller.
        Validate.isTrue(challenge.countParticipants() <= 1, "Challenge already populated");
        try {
            // Translations.t returns an array of lines, and only its first line is used as the
            // error message.
            Validate.isTrue(!InvitationFacade.getFactory().isInvited(challenge.getLeaderUniqueId(), opponent.getUniqueId()), Translations.t("match.errors.already-invited")[0]);
            Player inviter = challenge.getLeader().bukkit();
            Validate.isTrue(!InvitationFacade.getFactory().isInvited(inviter.getUniqueId(), opponent.getUniqueId()), Translations.t("match.errors.already-invited")[0]);

            // When challenges from disabled worlds are not allowed, the worlds the inviter and the
            // opponent are in are both checked, and the second message names the opponent.
            if (!Duels.getConfiguration().isAllowChallengesFromDisabledWorlds()) {
                Validate.isTrue(!Duels.getConfiguration().isWorldDisabled(inviter.getWorld()), Translations.t("match.errors.disabled-world")[0]);
                Validate.isTrue(!Duels.getConfiguration().isWorldDisabled(opponent.getWorld()), Translations.t("match.errors.disabled-world-other", "%player%", opponent.getName())[0]);
            }

            // Looks for an invitation going the other way, from the opponent to this inviter.
            InvitationFacade.Invitation crossedInvitation = InvitationFacade.getFactory().getInvitationOrNull(opponent.getUniqueId(), inviter.getUniqueId());
            // If A has invited B with mode X and 3 rounds, and B now challenges A with the same
            // settings and no betting, B simply accepts A's profile and no second invitation is
            // made.
            if (crossedInvitation != null && isSameChallenge(challenge, crossedInvitation.getInviter())) {
                acceptChallenge(crossedInvitation.getInviter(), inviter);
                return;
            }

            // The three callbacks hold the reaction to acceptance, decline and expiry, in that
            // order.
            Duels.getMatchsManager().challengePlayer(
                    challenge,
                    opponent,
                    participant -> {
                        participant.unsafe().setAccepted(false);
                        challenge.sendMessage(Translations.t("match.info.player-accepted-invitation", "%player%", opponent.getName()));
                        participant.unsafe().setAccepted(true);
                        Translations.send(opponent, Translations.t("match.info.invitation-accepted"));
                        // The profile leaves the queue before matchmaking is started for it.
                        Duels.getMatchsManager().removeProfileFromQueue(challenge, false);
                        SoundRegistry.produceSound(
                                SoundRegistry.SoundType.INVITATION_ACCEPTED,
                                0,
                                opponent
                        );
                        MatchFacade.startMatchmaking(challenge);
                    },
                    participant -> {
                        challenge.sendMessage(Translations.t("match.info.player-declined-invitation", "%player%", participant.getName()));
                        Translations.send(opponent, Translations.t("match.info.invitation-declined"));
                        SoundRegistry.produceSound(
                                SoundRegistry.SoundType.INVITATION_DECLINED,
                                0,
                                opponent
                        );
                    },
                    participant -> {
                        challenge.sendMessage(Translations.t("match.errors.player-invitation-expired", "%player%", opponent.getName()));
                        opponent.sendMessage(Translations.t("match.errors.invitation-expired", "%leader%", challenge.getLeader().getName()));
                    }
            );

            // Blank lines frame the invitation block in the opponent's chat.
            opponent.sendMessage("");
            opponent.sendMessage(Translations.t(
                    "match.info.been-invited",
                    "%leader%", challenge.getLeader().getName(),
                    "%mode%", challenge.getSelectedMode().getDisplayName(),
                    "%rounds%", challenge.getRoundsToWin(),
                    "%time%", Translations.formatTime(Duels.getConfiguration().getInvitationExpirationTime())
            ));

            // The format string is built by concatenating the duel alternative command, so only %s
            // is filled in with the leader's name; with the alternative "duel" and a leader named
            // Leader, the accept part runs "/duel accept Leader".
            opponent.spigot().sendMessage(
                    createClickableMessage(Translations.t("invitations-message.accept.message")[0],
                            Translations.t("invitations-message.accept.when-hover")[0],
                            String.format("/" + Duels.getConfiguration().getCommands().getDuelAlternative() + " accept %s", challenge.getLeader().getName())),
                    new TextComponent(Translations.t("invitations-message.separator")[0]),
                    createClickableMessage(Translations.t("invitations-message.decline.message")[0],
                            Translations.t("invitations-message.decline.when-hover")[0],
                            String.format("/" + Duels.getConfiguration().getCommands().getDuelAlternative() + " decline %s", challenge.getLeader().getName()))
            );
            opponent.sendMessage("");
            // The extra warnings tell the opponent that the mode uses their own inventory, how
            // much money is wagered, and that items must be bet.
            if (challenge.getSelectedMode().isPlayerInventoryLoadout()) {
                Translations.send(opponent, Translations.t("match.warning.player-inventory"));
            }

            if (challenge.isMoneyBetting()) {
                Translations.send(opponent, Translations.t(
                        "match.warning.money-requirement",
                        "%money%", MoneyFormatterUtil.formatMoney(challenge.getMoneyWager())
                ));
            }
            if (challenge.isItemsBettingEnabled()) {
                Translations.send(opponent, Translations.t("match.warning.item-requirement"));
            }

            // The inviter is told how long the invitation lasts, while the request sound plays
            // only for the opponent.
            Translations.send(inviter, Translations.t(
                    "match.info.opponent-invited",
                    "%player%", opponent.getName(),
                    "%time%", Translations.formatTime(Duels.getConfiguration().getInvitationExpirationTime())
            ));
            SoundRegistry.produceSound(
                    SoundRegistry.SoundType.REQUEST,
                    0,
                    Lists.newArrayList(opponent)
            );
        } catch (IllegalArgumentException exception) {
            // Any IllegalArgumentException from the checks or messaging goes to the challenging
            // profile in red.
            challenge.sendMessage("§c" + exception.getMessage());
        }
    }

    /**
     * Returns true if both profiles have the same selected mode and rounds count and neither has
     * money or items betting enabled.
     * The purpose is to accept the invitation directly in case of cross invites instead of creating a new
     * invite.
     *
     * @param first  First profile.
     * @param second Second profile.
     * @return True if both profiles have the same selected mode and rounds count and no betting.
     */
    private static boolean isSameChallenge(ChallengeMatchProfile first, ChallengeMatchProfile second) {
        // A null mode on the first profile never matches, even when the second is also null; with
        // equal modes and rounds, money or items betting on either side still gives false.
        return first.getSelectedModeId() != null &&
                first.getSelectedModeId().equals(second.getSelectedModeId()) &&
                first.getRoundsToWin() == second.getRoundsToWin() &&
                !first.isMoneyBetting() && !second.isMoneyBetting() &&
                !first.isItemsBettingEnabled() && !second.isItemsBettingEnabled();
    }

    /**
     * Challenge a given party.
     *
     * @param challenge   Profile of the challenge.
     * @param opponentParty Party to challenge.
     */
    public static void challengeParty(ChallengeMatchProfile challenge, PartyImpl opponentParty) {
        try {
            Validate.isTrue(!InvitationFacade.getFactory().isInvited(challenge, opponentParty), Translations.t("match.errors.already-invited")[0]);
            // The opponent party's leader must be online, because the clickable buttons and the
            // sounds go to that leader alone.
            Player opponentLeader = Bukkit.getPlayer(opponentParty.getLeaderUniqueId());
            Validate.notNull(opponentLeader, "Opponent leader is not online");

            // Each online member of the challenging first team and of the opponent party is
            // checked, and the first one found in a disabled world is named in the error.
            if (!Duels.getConfiguration().isAllowChallengesFromDisabledWorlds()) {
                for (Player p : challenge.getTeam(GameTeam.FIRST).getOnlineMembers()) {
                    Validate.isTrue(!Duels.getConfiguration().isWorldDisabled(p.getWorld()), Translations.t("match.errors.disabled-world-other", "%player%", p.getName())[0]);
                }
                for (Player p : opponentParty.getOnlineMembers()) {
                    Validate.isTrue(!Duels.getConfiguration().isWorldDisabled(p.getWorld()), Translations.t("match.errors.disabled-world-other", "%player%", p.getName())[0]);
                }
            }

            // As in challengePlayer, the callbacks handle acceptance, decline and expiry in that
            // order, here receiving a team and naming the opponent leader in every message.
            Duels.getMatchsManager().challengeParty(challenge,
                    opponentParty,
                    team -> {
                        challenge.getTeam(GameTeam.FIRST).sendMessage(Translations.t("match.info.player-accepted-invitation", "%player%", opponentLeader.getName()));
                        Translations.send(opponentLeader, Translations.t("match.info.invitation-accepted"));
                        Duels.getMatchsManager().removeProfileFromQueue(challenge, false);
                        SoundRegistry.produceSound(
                                SoundRegistry.SoundType.INVITATION_ACCEPTED,
                                0,
                                opponentLeader
                        );
                        MatchFacade.startMatchmaking(challenge);
                    },
                    team -> {
                        challenge.sendMessage(Translations.t("match.info.player-declined-invitation", "%player%", opponentLeader.getName()));
                        Translations.send(opponentLeader, Translations.t("match.info.invitation-declined"));
                        SoundRegistry.produceSound(
                                SoundRegistry.SoundType.INVITATION_DECLINED,
                                0,
                                opponentLeader
                        );
                    },
                    team -> {
                        challenge.sendMessage(Translations.t("party.errors.player-invitation-expired", "%player%", opponentLeader.getName()));
                        opponentParty.sendMessage(Translations.t("party.errors.invitation-expired", "%leader%", challenge.getLeader().getName()));
                    }
            );

            opponentParty.sendMessage("");
            opponentParty.sendMessage(Translations.t(
                    "match.info.been-invited",
                    "%leader%", challenge.getLeader().getName(),
                    "%mode%", challenge.getSelectedMode().getDisplayName(),
                    "%rounds%", challenge.getRoundsToWin(),
                    "%time%", Translations.formatTime(Duels.getConfiguration().getInvitationExpirationTime())
            ));
            // For parties, money and item betting share one line that shows the formatted wager
            // and a yes or no word for item betting.
            if (challenge.isMoneyBetting() || challenge.isItemsBettingEnabled()) {
                opponentParty.sendMessage(Translations.t(
                        "match.info.betting",
                        "%money%", MoneyFormatterUtil.formatMoney(challenge.getMoneyWager()),
                        "%item_betting%", challenge.isItemsBettingEnabled() ? Translations.t("labels.yes-word")[0] : Translations.t("labels.no-word")[0]
                ));
            }

            // The invitation text goes to the whole party, but only the opponent leader gets the
            // clickable buttons.
            opponentLeader.spigot().sendMessage(
                    createClickableMessage(Translations.t("invitations-message.accept.message")[0],
                            Translations.t("invitations-message.accept.when-hover")[0],
                            String.format("/" + Duels.getConfiguration().getCommands().getDuelAlternative() + " accept %s", challenge.getLeader().getName())),
                    new TextComponent(Translations.t("invitations-message.separator")[0]),
                    createClickableMessage(Translations.t("invitations-message.decline.message")[0],
                            Translations.t("invitations-message.decline.when-hover")[0],
                            String.format("/" + Duels.getConfiguration().getCommands().getDuelAlternative() + " decline %s", challenge.getLeader().getName()))
            );
            opponentParty.sendMessage("");

            challenge.getTeam(GameTeam.FIRST).sendMessage(
                    Translations.t(
                            "match.info.opponent-invited",
                            "%player%", opponentLeader.getName(),
                            "%time%", Translations.formatTime(Duels.getConfiguration().getInvitationExpirationTime())
                    )
            );
            // The challenging team's group is taken as a party, and this challenge is recorded as
            // pending on it.
            challenge.getTeam(GameTeam.FIRST).getGroup().asParty().getParty().setPendingChallenge(challenge);
            SoundRegistry.produceSound(
                    SoundRegistry.SoundType.REQUEST,
                    0,
                    Lists.newArrayList(opponentLeader)
            );
        } catch (IllegalArgumentException exception) {
            challenge.sendMessage("§c" + exception.getMessage());
        }
    }

    private static TextComponent createClickableMessage(String text, String onHoverText, String onClickCommand) {
        // Legacy colour codes in the text become chat components; hovering shows onHoverText, and
        // a click makes the client run onClickCommand.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(text));
        TextComponent.fromLegacyText(text);
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(onHoverText).create()));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, onClickCommand));
        return component;
    }

    /**
     * Cancel a challenge to a given player.
     *
     * @param profile Profile of the challenge.
     */
    public static boolean cancelChallenge(ChallengeMatchProfile profile, UUID playerUniqueId) {
        try {
            // Returns true when the factory cancels without an exception, and false after the
            // error has been reported to the profile.
            InvitationFacade.getFactory().cancelInvitation(profile, playerUniqueId);
            return true;
        } catch (IllegalArgumentException exception) {
            profile.sendMessage("§c" + exception.getMessage());
            return false;
        }
    }

    /**
     * Cancel the challenge to the opponent team, either a player or a party.
     *
     * @param profile Profile of the challenge.
     */
    @Deprecated
    public static boolean cancelChallenge(ChallengeMatchProfile profile) {
        try {
            ChallengeMatchProfile.ChallengeProfileTeam opponentTeam = profile.getTeamOrNull(GameTeam.SECOND);
            // With no second team there is nothing to cancel, so false is returned without any
            // message.
            if (opponentTeam == null) return false;

            // A party opponent is cancelled by its party, and a single player by the group
            // leader's unique id.
            if (opponentTeam.getGroup() instanceof PartyGroup) {
                InvitationFacade.getFactory().cancelInvitation(profile, opponentTeam.getGroup().asParty().getParty());
            } else {
                InvitationFacade.getFactory().cancelInvitation(profile, opponentTeam.getGroup().getLeaderUniqueId());
            }

            return true;
        } catch (IllegalArgumentException exception) {
            profile.sendMessage("§c" + exception.getMessage());
            return false;
        }
    }

    /**
     * Accepts a challenge.
     *
     * @param profile Profile of the challenge.
     * @param player  Player accepting the challenge.
     */
    public static void acceptChallenge(ChallengeMatchProfile profile, Player player) {
        // The setting is read once, before the checks, and decides whether the accepting player's
        // inventory is inspected.
        boolean requireEmptyInventory = Duels.getConfiguration().isMatchRequireEmptyInventory();
        try {
            // Only a player who is already a participant of the profile may accept.
            Validate.isTrue(profile.getParticipant(player.getUniqueId()) != null, Translations.t("match.errors.no-invitation")[0]);
            if (requireEmptyInventory) {
                Validate.isTrue(profile.isInventoryEmpty(player.getInventory()), Translations.t("match.errors.inventory-not-empty")[0]);
            }

            InvitationFacade.getFactory().acceptInvitation(profile, player.getUniqueId());
        } catch (IllegalArgumentException exception) {
            Translations.send(player, "§c" + exception.getMessage());
        }
    }

    /**
     * Accepts a challenge.
     *
     * @param profile Profile of the challenge.
     * @param party   Party accepting the challenge.
     */
    public static void acceptChallenge(ChallengeMatchProfile profile, PartyImpl party) {
        try {
            ChallengeMatchProfile.ChallengeProfileTeam team = profile.getTeamOrNull(GameTeam.SECOND);
            // A party may accept only when the second team is a party group wrapping this exact
            // party, compared with equals.
            Validate.isTrue(team != null && team.getGroup() instanceof PartyGroup && team.getGroup().asParty().getParty().equals(party), Translations.t("party.errors.no-invite")[0]);

            InvitationFacade.getFactory().acceptInvitation(profile, party);
        } catch (IllegalArgumentException exception) {
            party.sendMessage("§c" + exception.getMessage());
        }
    }

    /**
     * Decline a challenge.
     *
     * @param profile Profile of the challenge.
     * @param player  Player declining the challenge.
     */
    public static void declineChallenge(ChallengeMatchProfile profile, Player player) {
        try {
            Validate.isTrue(profile.getParticipant(player.getUniqueId()) != null, Translations.t("party.errors.no-invite")[0]);

            InvitationFacade.getFactory().declineInvitation(profile, player.getUniqueId());
            // The inventory is closed only after the decline succeeds, because an exception skips
            // this line.
            player.closeInventory();
        } catch (IllegalArgumentException exception) {
            Translations.send(player, "§c" + exception.getMessage());
        }
    }

    /**
     * Decline a challenge.
     *
     * @param profile Profile of the challenge.
     * @param party   Party declining the challenge.
     */
    public static void declineChallenge(ChallengeMatchProfile profile, PartyImpl party) {
        try {
            ChallengeMatchProfile.ChallengeProfileTeam team = profile.getTeamOrNull(GameTeam.SECOND);
            // The null check comes first so the group test never touches a missing team, and both
            // failures show the same message.
            Validate.notNull(team, Translations.t("party.errors.no-invite")[0]);
            Validate.isTrue(team.getGroup() instanceof PartyGroup && team.getGroup().asParty().getParty().equals(party), Translations.t("party.errors.no-invite")[0]);

            InvitationFacade.getFactory().declineInvitation(profile, party);
        } catch (IllegalArgumentException exception) {
            party.sendMessage("§c" + exception.getMessage());
        }
    }
}
