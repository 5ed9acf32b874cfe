/*
 * Turns party actions, such as inviting, accepting, declining, kicking, promoting, leaving and
 * disbanding, into calls on the PartyManager given to initialize, followed by chat messages,
 * sounds and menu updates. Each public method first checks that initialize has run, then calls the
 * manager, and sends follow-up feedback only if no IllegalArgumentException is thrown. A thrown
 * one is shown as a red message to the party or player instead. Disband paths copy the participant
 * list beforehand so former members can still be told and have their menus closed.
 */
package com.norsavo.phoenixduels.facades;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyInfoLayoutMenu;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PartiesFacade {

    /**
     * Set by initialize; every public method refuses to run while it is null.
     */
    private static PartyManager MANAGER;

    public static void initialize(PartyManager manager) {
        MANAGER = manager;
    }

    private static SettingsConfiguration getConfiguration() {
        return Duels.getConfiguration();
    }

    // INVITE PLAYER

    public static void invitePlayer(PartyImpl party, Player player) {
        // This check sits before the try, so its failure goes to the caller instead of becoming a
        // party message.
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        try {
            // Resolved up front because the invite text, the click commands and the callback below
            // all use it.
            String leaderName = Bukkit.getOfflinePlayer(party.getLeaderUniqueId()).getName();

            // The callback does nothing once the player has accepted; otherwise it cancels the
            // invitation and tells both the party and the invited player that it expired.
            MANAGER.invitePlayer(party, player, participant -> {
                if (participant.isAccepted())
                    return;

                MANAGER.cancelInvitation(party, player.getUniqueId());
                party.sendMessage(Translations.t("party.errors.player-invitation-expired", "%player%", player.getName()));
                Translations.send(player, Translations.t("party.errors.invitation-expired", "%leader%", leaderName));
                party.refreshPartyMenu();
            });

            player.sendMessage("");
            Translations.send(player, Translations.t("party.info.been-invited", "%leader%", leaderName, "%time%", Translations.formatTime(Duels.getConfiguration().getInvitationExpirationTime())));
            // Sends accept and decline buttons joined by a separator, using only the first line of
            // each translation. With a party alias of p and a leader named Steve, clicking accept
            // runs /p accept Steve.
            player.spigot().sendMessage(
                    createClickableMessage(player, Translations.t("invitations-message.accept.message")[0], Translations.t("invitations-message.accept.when-hover")[0],
                            String.format("/" + getConfiguration().getCommands().getPartyAlternative() + " accept %s", leaderName)),
                    new TextComponent(Translations.t("invitations-message.separator")[0]),
                    createClickableMessage(player, Translations.t("invitations-message.decline.message")[0], Translations.t("invitations-message.decline.when-hover")[0],
                            String.format("/" + getConfiguration().getCommands().getPartyAlternative() + " decline %s", leaderName))
            );
            // Only the invited player hears the request sound.
            SoundRegistry.produceSound(SoundRegistry.SoundType.REQUEST, 0, Lists.newArrayList(player));
            party.sendMessage(Translations.t("party.info.player-invited", "%player%", player.getName(), "%time%", Translations.formatTime(Duels.getConfiguration().getInvitationExpirationTime())));
            party.refreshPartyMenu();
        } catch (IllegalArgumentException e) {
            // §c colours the manager's message red in chat; the invited player is not told.
            party.sendMessage("§c" + e.getMessage());
        }
    }

    /**
     * Hovering shows onHoverText, and a click makes the clicking player run onClickCommand as a
     * command.
     */
    private static TextComponent createClickableMessage(Player player, String text, String onHoverText, String onClickCommand) {
        TextComponent component = new TextComponent(text);
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(onHoverText).create()));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, onClickCommand));
        return component;
    }

    // ACCEPT

    public static void acceptInvitation(Player player, PartyImpl party) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        try {
            // The participant is fetched only after the manager has accepted; a missing
            // participant stops the method before any message is sent.
            MANAGER.acceptInvitation(party, player.getUniqueId());
            Participant participant = party.getParticipant(player.getUniqueId());
            Validate.isTrue(participant != null, "Player is not in party");

            // Accepted is switched off while the party-wide announcement goes out and back on
            // right after, so the announcement is sent with the new member flagged as not
            // accepted, and the player gets its own confirmation instead.
            participant.unsafe().setAccepted(false);
            party.sendMessage(Translations.t("party.info.player-accepted-invitation", "%player%", player.getName()));

            participant.unsafe().setAccepted(true);
            Translations.send(player, Translations.t("party.info.invitation-accepted"));
            SoundRegistry.produceSound(SoundRegistry.SoundType.INVITATION_ACCEPTED, 0, Arrays.asList(player));
            party.refreshPartyMenu();

            // Opens the menu registered under party for the player once they have joined.
            MenuRegistry.getInstance().getMenu("party").open(player);
        } catch (IllegalArgumentException e) {
            Translations.send(player, "§c" + e.getMessage());
        }
    }

    // DECLINE

    public static void declineInvitation(Player player, PartyImpl party) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        try {
            // Declining goes through the manager's cancelInvitation, and the player's open
            // inventory is closed afterwards.
            MANAGER.cancelInvitation(party, player.getUniqueId());
            party.sendMessage(Translations.t("party.info.player-declined-invitation", "%player%", player.getName()));
            Translations.send(player, Translations.t("party.info.invitation-declined"));
            SoundRegistry.produceSound(SoundRegistry.SoundType.INVITATION_DECLINED, 0, Arrays.asList(player));
            party.refreshPartyMenu();
            player.closeInventory();
        } catch (IllegalArgumentException e) {
            Translations.send(player, "§c" + e.getMessage());
        }
    }

    // KICK

    public static void kickPlayer(PartyImpl party, UUID uniqueId) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        try {
            // Both are resolved before the kick; the Player is null when offline, in which case
            // only the party is told.
            String playerName = Bukkit.getOfflinePlayer(uniqueId).getName();
            Player bukkit = Bukkit.getPlayer(uniqueId);

            MANAGER.kickPlayer(party, uniqueId);
            party.sendMessage(Translations.t("party.info.player-kicked", "%player%", playerName));
            party.refreshPartyMenu();

            if (bukkit != null) {
                Translations.send(bukkit, Translations.t("party.info.kicked"));
                ContainerView view = UiComponents.getPlayerView(uniqueId);
                // Closes the inventory only when the open menu is the party info menu, so other
                // menus stay open.
                if (view != null && view.getContainer() instanceof PartyInfoLayoutMenu)
                    bukkit.closeInventory();
            }
        } catch (IllegalArgumentException e) {
            party.sendMessage("§c" + e.getMessage());
        }
    }

    // PROMOTE TO LEADER

    public static void promotePlayer(PartyImpl party, UUID uniqueId) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        try {
            String playerName = Bukkit.getOfflinePlayer(uniqueId).getName();

            MANAGER.promotePlayer(party, uniqueId);
            party.sendMessage(Translations.t("party.info.promoted-to-leader", "%player%", playerName));
            party.refreshPartyMenu();
        } catch (IllegalArgumentException e) {
            party.sendMessage("§c" + e.getMessage());
        }
    }

    // LEAVE

    public static boolean leaveParty(PartyImpl party, Player player) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        // Copied up front so the participants can still be reached after disbanding
        List<Participant> participants = new ArrayList<>(party.getParticipants().values());
        try {
            // A leader leaving disbands the whole party; anyone else leaves alone.
            if (party.getLeaderUniqueId().equals(player.getUniqueId())) {
                MANAGER.disbandParty(party);

                // Uses the snapshot because the party is already disbanded here; null or
                // unaccepted members are skipped both here and in the loop.
                sendMessageTo(participants, Translations.t("party.info.disbanded"));
                for (Participant participant : participants) {
                    if (participant == null || !participant.isAccepted())
                        continue;

                    ContainerView view = UiComponents.getPlayerView(participant.getUniqueId());
                    if (view != null && view.getContainer() instanceof PartyInfoLayoutMenu)
                        view.getViewer().closeInventory();
                }
            } else {
                // A false result from the manager sends no messages, yet the method still returns
                // true.
                if (MANAGER.leaveParty(party, player.getUniqueId())) {
                    String playerName = Bukkit.getOfflinePlayer(player.getUniqueId()).getName();

                    party.sendMessage(Translations.t("party.info.player-left-party", "%player%", playerName));
                    party.refreshPartyMenu();

                    Player bukkit = Bukkit.getPlayer(player.getUniqueId());
                    if (bukkit != null) {
                        Translations.send(bukkit, Translations.t("party.info.left-party"));
                        ContainerView view = UiComponents.getPlayerView(player.getUniqueId());
                        if (view != null && view.getContainer() instanceof PartyInfoLayoutMenu)
                            view.getViewer().closeInventory();
                    }
                }
            }
            // False is returned only when the manager threw an IllegalArgumentException.
            return true;
        } catch (IllegalArgumentException e) {
            // The error goes to the snapshot's accepted online members, not only to the player who
            // tried to leave.
            sendMessageTo(participants, "§c" + e.getMessage());
            return false;
        }
    }

    // REMOVE ON DISCONNECT

    public static void removeOnDisconnect(PartyImpl party, UUID uniqueId) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        try {
            String playerName = Bukkit.getOfflinePlayer(uniqueId).getName();

            // Removal reuses the manager's kick, but only the remaining party is messaged, not the
            // removed player.
            MANAGER.kickPlayer(party, uniqueId);
            party.sendMessage(Translations.t("party.info.player-removed-on-disconnect", "%player%", playerName));
            party.refreshPartyMenu();
        } catch (IllegalArgumentException e) {
            party.sendMessage("§c" + e.getMessage());
        }
    }

    // DISBAND ON LEADER DISCONNECT

    public static void disbandOnLeaderDisconnect(PartyImpl party) {
        Validate.isTrue(MANAGER != null, "Facade not initialized");
        // The leader name and member snapshot are taken before disbanding, outside the try, so
        // both are still at hand for the messages.
        String leaderName = Bukkit.getOfflinePlayer(party.getLeaderUniqueId()).getName();
        List<Participant> participants = new ArrayList<>(party.getParticipants().values());
        try {
            MANAGER.disbandParty(party);

            sendMessageTo(participants, Translations.t("party.info.disbanded-leader-disconnected", "%leader%", leaderName));
            for (Participant participant : participants) {
                if (participant == null || !participant.isAccepted())
                    continue;

                ContainerView view = UiComponents.getPlayerView(participant.getUniqueId());
                if (view != null && view.getContainer() instanceof PartyInfoLayoutMenu)
                    view.getViewer().closeInventory();
            }
        } catch (IllegalArgumentException e) {
            sendMessageTo(participants, "§c" + e.getMessage());
        }
    }

    /**
     * Sends to each accepted participant that is online; null entries, unaccepted ones and players
     * that Bukkit.getPlayer cannot find are skipped.
     */
    private static void sendMessageTo(List<Participant> participants, String... message) {
        for (Participant participant : participants) {
            if (participant == null || !participant.isAccepted())
                continue;

            Player player = Bukkit.getPlayer(participant.getUniqueId());
            if (player != null)
                Translations.send(player, message);
        }
    }

}
