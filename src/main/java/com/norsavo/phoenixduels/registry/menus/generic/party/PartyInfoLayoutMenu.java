/*
 * Shows a party's members and party-wide actions in one inventory menu for the viewing player.
 * onPrepare fetches or creates the viewer's party and adds a paginated member grid. Its render and
 * click handlers pick a configured item and action from two things: whether the viewer leads the
 * party, and whether each participant is resolvable and has accepted. onRender then places the
 * leave or disband button, the team fight, multi team and FFA buttons, and one challenge-state
 * button chosen from the party's pending challenge and queue status. Most buttons open a sub-menu
 * whose callback starts matchmaking or a challenge and then refreshes the party menu. The nested
 * configuration class supplies every slot, item and default.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.party.ChooseOpponentPartyMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyInvitePlayerMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyManageMemberMenuConfiguration;
import com.norsavo.phoenixduels.facades.ChallengeFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.PartyTeamGroup;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Layout bound to PartyInfoMenuConfiguration; all item definitions and slots come from
 * getConfiguration(), so changing defaults happens in the nested class, not here.
 */
public class PartyInfoLayoutMenu extends GenericConfigurableLayout<PartyInfoLayoutMenu.PartyInfoMenuConfiguration> {
    public PartyInfoLayoutMenu(PartyInfoMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Base open handling runs first, then the title is replaced with the configured title
        // after placeholder resolution for this viewer.
        super.onOpen(context);

        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The party object is captured by the anonymous list and every lambda below, so all
        // member-grid handlers for this view act on the same instance; getOrCreateParty means a
        // viewer without a party still gets one to display.
        PartyImpl party = Duels.getPartyManager().getOrCreateParty(view.getViewer());

        // Member grid fills the configured member slots left-aligned, with the previous and next
        // page buttons at their own configured slots.
        addComponent(view, new PaginatedList<Participant>(getConfiguration().getMemberSlotsPosition(), new PagingData(PaginationSettings.ItemsAlign.LEFT, getConfiguration().getMemberSlotsPreviousPage(), getConfiguration().getMemberSlotsNextPage())) {
            @Override
            public List<Participant> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
                List<Participant> subList = new ArrayList<>();
                // The participant map is copied into a fresh list on every page request, so page
                // order follows the map's iteration order and reflects joins or leaves since the
                // last render.
                List<Participant> participants = new ArrayList<>(party.getParticipants().values());
                // Indices are clamped to the list bounds; with 14 member slots, page 2 asks for
                // 14..28, and a party of 20 participants yields indices 14..19, so six entries; a
                // negative start is raised to 0.
                for(int i = Math.max(0, startIndex); i < Math.min(endIndex, participants.size()); i++)
                    subList.add(participants.get(i));

                return subList;
            }

            @Override
            public int countMaxItems() {
                // Counts every participant, including pending invitations, because onPrepareItems
                // pages over the same participant map.
                return party.getParticipants().size();
            }
        }
                .setOnItemRender((context, index, display, participant) -> {
                    // Leader status of the viewer decides which family of items (leader or member
                    // variants) is drawn for every entry.
                    boolean canManage = party.isLeader(context.getViewer().getUniqueId());
                    OfflinePlayer player = Bukkit.getOfflinePlayer(participant.getUniqueId());
                    // When no offline player is returned, the entry is drawn as an unknown member,
                    // with kick hints for a leader viewer.
                    if(player == null) {
                        display.withItem(getPartySlotItemStack(party, participant, canManage ? getConfiguration().getLeaderUnknownMemberSlot() : getConfiguration().getMemberUnknownMemberSlot()));
                        return;
                    }

                    // Participants who have not accepted are drawn as invitations rather than
                    // members.
                    if(!participant.isAccepted()) {
                        display.withItem(getPartySlotItemStack(party, participant, canManage ? getConfiguration().getLeaderInvitationSlot() : getConfiguration().getMemberInvitationSlot()));
                        return;
                    }

                    boolean isLeader = party.isLeader(participant.getUniqueId());
                    // A leader viewer sees the manage variant for other members but the plain
                    // member variant for their own entry, since isLeader excludes themself;
                    // non-leaders always see the plain variant.
                    display.withItem(getPartySlotItemStack(party, participant, canManage && !isLeader ? getConfiguration().getLeaderDefaultSlot() : getConfiguration().getMemberDefaultSlot()));
                })
                .setOnItemClick((context, index, participant) -> {
                    // Click handling checks the same conditions in the same order as rendering, so
                    // the action matches the item the viewer sees.
                    OfflinePlayer player = Bukkit.getOfflinePlayer(participant.getUniqueId());
                    if(player == null) {
                        // Only the party leader may act on an unknown member; clicks from others
                        // are ignored.
                        if(!party.isLeader(context.getViewer().getUniqueId()))
                            return;

                        // Only a left click kicks; any other click type does nothing.
                        if(context.isLeftClick())
                            Duels.getPartyManager().kickPlayer(party, participant.getUniqueId());
                        return;
                    }

                    if(!participant.isAccepted()) {
                        // Only the leader may cancel an invitation.
                        if(!party.isLeader(context.getViewer().getUniqueId()))
                            return;

                        if(context.isLeftClick()) {
                            Duels.getPartyManager().cancelInvitation(party, participant.getUniqueId());
                            // Redraws this viewer's view so the cancelled invitation disappears
                            // from the grid.
                            updateView(context.getViewer());
                        }
                        return;
                    }

                    // Opens the member management menu only for a leader clicking an accepted
                    // member who is not the leader; the configuration is looked up by registry key
                    // and cast to its concrete type.
                    if(party.isLeader(context.getViewer().getUniqueId()) && !party.isLeader(participant.getUniqueId()))
                        new ManagePartyMemberLayoutMenu((PartyManageMemberMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_manage_member"), participant.getUniqueId()).open(context.getViewer());
                })
                .setAddItemSlot(prepareInvitationSlot(view, party)));
    }

    /**
     * Builds the extra invite slot appended after the member list; returning null leaves the slot
     * out.
     */
    private VirtualItem prepareInvitationSlot(ContainerView view, PartyImpl party) {
        // A party whose participant count equals its maximum gets no invite slot.
        if(party.getMaximumSlots() == party.countParticipants())
            return null;

        // Non-leaders never see the invite slot.
        if(!party.isLeader(view.getViewer().getUniqueId()))
            return null;

        // With a null participant the helper yields an "Unknown" name, no leader tag and the "no"
        // online label; only the display name is then used, with its count placeholders filled,
        // e.g. 3 of 8 slots gives "(3/8)".
        ItemStack rawItem = getPartySlotItemStack(party, null, getConfiguration().getLeaderEmptySlot());
        ItemStack item = ItemBuilder.of(rawItem)
                .setDisplayName(rawItem.getItemMeta().getDisplayName()
                        .replace("%current%", String.valueOf(party.countParticipants()))
                        .replace("%max%", String.valueOf(party.getMaximumSlots()))
                ).build();

        // Clicking opens the invite menu for this party, passing this layout and opening it in the
        // current view.
        return VirtualItem.from(item).whenClick(context -> {
            PartyInvitePlayerLayoutMenu menu = new PartyInvitePlayerLayoutMenu((PartyInvitePlayerMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_invite_player"), party, this);
            menu.open(view);
        });
    }

    /**
     * Builds one grid item from a slot definition, filling %player% in the name and %online% in
     * the lore; participant may be null for the invite slot.
     */
    private ItemStack getPartySlotItemStack(PartyImpl party, Participant participant, ContainerItemsConfiguration.NonSlotBasicItemConfiguration slot) {
        // Resolves the Bukkit player once; a null participant or lookup leaves this null and
        // drives the "Unknown" fallbacks below.
        OfflinePlayer bukkit = participant == null ? null : Bukkit.getOfflinePlayer(participant.getUniqueId());
        boolean isLeader = participant != null && party.isLeader(participant.getUniqueId());

        String playerDisplay = bukkit == null ? "Unknown" : bukkit.getName();
        // t(...) returns an array of lines and only the first is used; the result is green for
        // online, red otherwise or when unresolved.
        String onlineDisplay = bukkit != null && bukkit.isOnline() ? String.format("&a%s", t("labels.yes-word")[0]) : String.format("&c%s", t("labels.no-word")[0]);
        // Leader suffix is appended after the player name, so "%player%" becomes e.g. "Name
        // (Leader ★)" in yellow.
        String leaderDisplay = isLeader ? String.format(" &e(%s ★)", t("labels.leader")[0]) : "";

        // A skin head of the real player is used only when the player resolved, the configured
        // material is PLAYER_HEAD and it has no valid custom texture; otherwise the configured
        // item is parsed as is, so textured unknown-member heads keep their texture.
        ItemStack material = bukkit == null || slot.getMaterial().isTextureValid() || !slot.getMaterial().getMaterial().equals(Material.PLAYER_HEAD) ?
                slot.getMaterial().parseItem() : Skulls.getPlayerHead(bukkit);
        return ItemBuilder.of(material)
                .setDisplayName(r(slot.getDisplayName(), "%player%", playerDisplay + leaderDisplay))
                .setLore(r(slot.getLore(), "%online%", onlineDisplay))
                .build();
    }

    @Override
    public void onRender(RenderViewContext context) {
        // Base rendering runs before the dynamic buttons are placed.
        super.onRender(context);

        Player viewer = context.getViewer();
        // The party is looked up again by UUID on each render, so the buttons reflect the current
        // pending challenge and leadership.
        PartyImpl party = Duels.getPartyManager().getOrCreateParty(viewer.getUniqueId());
        boolean isLeader = party.isLeader(viewer.getUniqueId());
        // Leaders get the disband button and others the leave button; both call leaveParty, so
        // disbanding depends on how the party manager treats a leaving leader.
        if(isLeader) {
            setItem(context, getConfiguration().getDisbandItem(), clickViewContext -> {
                // The confirmation menu takes a confirm callback and a cancel callback; cancel
                // reopens this layout in the view that was clicked.
                ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"), t("party.confirm.disband.title")[0], Lists.newArrayList(t("party.confirm.disband.description")), () -> {
                    // Configured actions run and the party menu opens only when leaving succeeded.
                    if(PartiesFacade.leaveParty(party, viewer)) {
                        ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getDisbandItem().getActions(), viewer);
                        MenuRegistry.getInstance().getMenu("party").open(viewer);
                    }
                }, () -> open(clickViewContext.getContainerView()));
                confirmation.open(viewer);
            });
        } else {
            setItem(context, getConfiguration().getLeaveItem(), clickViewContext -> {
                ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"), t("party.confirm.leave.title")[0], Lists.newArrayList(t("party.confirm.leave.description")), () -> {
                    // Same flow as disband, but with the leave item's actions.
                    if(PartiesFacade.leaveParty(party, viewer)) {
                        ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getLeaveItem().getActions(), viewer);
                        MenuRegistry.getInstance().getMenu("party").open(viewer);
                    }
                }, () -> open(clickViewContext.getContainerView()));
                confirmation.open(viewer);
            });
        }

        setItem(context, getConfiguration().getTeamFightItem(), clickViewContext -> {
            // Team fight always aims for two teams; with fewer than two members a single group
            // holding everyone is passed instead, e.g. a one-member party yields one group.
            int teamCount = 2;
            PartyTeamGroup[] initialTeams = party.getMembers().size() < teamCount ?
                    new PartyTeamGroup[] { new PartyTeamGroup(party, party.getMembers().keySet(), true) } :
                    Duels.getPartyManager().createTeamFightGroups(party, teamCount);
            // The team fight menu calls back with a match profile; the party menu refreshes only
            // if matchmaking actually started.
            PartyTeamFightLayoutMenu teamFightMenu = new PartyTeamFightLayoutMenu((PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_teamfight"), party, initialTeams, profile -> {
                if(MatchFacade.startMatchmaking(profile))
                    party.refreshPartyMenu();
            });
            teamFightMenu.open(clickViewContext.getViewer());
            // The team fight item's actions run right after the menu opens, whether or not
            // matchmaking later starts.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getTeamFightItem().getActions(), viewer);
        });

        // The multi team button is built by hand rather than through setItem: the material is
        // always a green-dyed leather chestplate with the constant item flags, and only name,
        // lore, slot and actions come from configuration.
        ContainerItemsConfiguration.ItemConfiguration multiTeamItemConfig = getConfiguration().getMultiTeamItem();
        ItemStack multiTeamFightIcon = ItemBuilder.of(new ItemStack(Material.LEATHER_CHESTPLATE))
                .setLeatherColor(TeamColor.GREEN.getBukkitColor())
                .addItemFlags(Constants.ITEM_FLAGS)
                .setDisplayName(multiTeamItemConfig.getDisplayName())
                .setLore(multiTeamItemConfig.getLore())
                .build();
        // render(context) must be called explicitly here, because this item is not placed through
        // setItem.
        VirtualItem.from(multiTeamFightIcon).withSlots(multiTeamItemConfig.getSlot().asArray()).whenClick(clickViewContext -> {
            // Up to four teams; parties with fewer than four members, e.g. three, start with a
            // single group of all members that the menu can rearrange.
            int teams = 4;
            PartyTeamGroup[] multiTeams = party.getMembers().size() < teams ?
                    new PartyTeamGroup[] { new PartyTeamGroup(party, party.getMembers().keySet(), true) } :
                    Duels.getPartyManager().createTeamFightGroups(party, teams);
            PartyMultiTeamLayoutMenu multiTeamMenu = new PartyMultiTeamLayoutMenu((PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_multiteam"), party, multiTeams, profile -> {
                if(MatchFacade.startMatchmaking(profile))
                    party.refreshPartyMenu();
            });
            multiTeamMenu.open(clickViewContext.getViewer());
            // Actions run for the clicking viewer right after the multi team menu opens.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), multiTeamItemConfig.getActions(), clickViewContext.getViewer());
        }).render(context);

        // Unlike team fight, the FFA item's actions run only after matchmaking actually starts.
        setItem(context, getConfiguration().getPlayFfa(), clickViewContext -> {
            PartyFfaLayoutMenu ffaMenu = new PartyFfaLayoutMenu((PartyFfaLayoutMenu.PartyFfaMenuConfiguration) MenuRegistry.getInstance().getConfiguration("party_ffa"), party, profile -> {
                if(MatchFacade.startMatchmaking(profile)) {
                    party.refreshPartyMenu();
                    ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getPlayFfa().getActions(), viewer);
                }
            });
            ffaMenu.open(clickViewContext.getViewer());
        });
        // At most one of three challenge-state buttons is placed: with no pending challenge,
        // challenge party; if the viewer is queued, cancel matchmaking; if the second team exists
        // and has not accepted, the pending challenge item; otherwise none.
        if(party.getPendingChallenge() == null) {
            setItem(context, getConfiguration().getChallengePartyItem(), clickViewContext -> {
                // Leadership is checked on click, not on render, so members see the button but
                // receive an error message.
                if(!party.isLeader(clickViewContext.getViewer())) {
                    Translations.send(clickViewContext.getViewer(), t("party.errors.only-party-owner"));
                    return;
                }

                // Chain of menus: choose an opponent party, then configure a match whose callback
                // sends the challenge to that opponent.
                ChooseOpponentPartyLayoutMenu layout = new ChooseOpponentPartyLayoutMenu((ChooseOpponentPartyMenuConfiguration) MenuRegistry.getInstance().getConfiguration("custom_challenge_opponent"), party, opponent -> {
                    CreateMatchLayoutMenu menu = new CreateMatchLayoutMenu((CreateMatchLayoutMenu.CreateMatchConfiguration) MenuRegistry.getInstance().getConfiguration("create_match"), party, false, p -> ChallengeFacade.challengeParty(p, opponent));
                    // The match creation menu is opened in a new custom view for the clicking
                    // viewer rather than reusing this one.
                    ContainerLayout.CustomLayoutView view = new ContainerLayout.CustomLayoutView(menu, clickViewContext.getViewer());
                    menu.open(view);
                }, null);
                layout.open(viewer);
                ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getChallengePartyItem().getActions(), viewer);
            });
        } else if(Duels.getMatchsManager().isInQueue(viewer)) {
            setItem(context, getConfiguration().getCancelMatchmakingItem(), clickViewContext -> {
                if(!party.isLeader(clickViewContext.getViewer())) {
                    Translations.send(clickViewContext.getViewer(), t("party.errors.only-party-owner"));
                    return;
                }
                // Stops matchmaking for the pending challenge; refresh and actions follow only on
                // success.
                if(MatchFacade.stopMatchmaking(party.getPendingChallenge())) {
                    party.refreshPartyMenu();
                    ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getCancelMatchmakingItem().getActions(), viewer);
                }
            });
        } else if(party.getPendingChallenge().containsTeam(GameTeam.SECOND) && !party.getPendingChallenge().getTeam(GameTeam.SECOND).getGroup().asParty().isAccepted()) {
            // Opponent names fill the %opponent% placeholder of the pending challenge item.
            List<String> opponentsName = extractOpponentsName(party.getPendingChallenge());
            setItem(context, r(getConfiguration().getPendingChallengeItem(), "%opponent%", opponentsName), clickViewContext -> {
                if(!party.isLeader(clickViewContext.getViewer())) {
                    Translations.send(clickViewContext.getViewer(), t("party.errors.only-party-owner"));
                    return;
                }
                // Cancels the outstanding challenge; the menu refreshes and actions run only if
                // cancellation succeeded.
                if(ChallengeFacade.cancelChallenge(party.getPendingChallenge())) {
                    party.refreshPartyMenu();
                    ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), getConfiguration().getPendingChallengeItem().getActions(), viewer);
                }
            });
        }
    }

    // Lists a few accepted opponents and summarizes the remaining count
    private List<String> extractOpponentsName(ChallengeMatchProfile profile) {
        // Walks the second team's participants, skipping unaccepted ones, and keeps at most three
        // names plus an optional "more" entry.
        List<String> names = new ArrayList<>();
        ChallengeMatchProfile.ChallengeProfileTeam opponentTeam = profile.getTeam(GameTeam.SECOND);
        // The loop adds a name before decrementing, so it stops after the third accepted name;
        // with five accepted opponents it keeps A, B and C, and max ends at -1.
        int max = 2;
        for(Participant opponent : opponentTeam.getParticipants().values()) {
            if(!opponent.isAccepted())
                continue;

            names.add(opponent.getName());
            if(--max < 0)
                break;
        }
        // The summary appears only when the loop broke early; the remainder counts from
        // getMembers, so five members with three names listed gives "(… 2 …)", and exactly three
        // gives none.
        if(max < 0) {
            int left = opponentTeam.getMembers().size() - names.size();
            if(left > 0)
                names.add("(" + t("labels.more", "%value%", left)[0] + ")");
        }

        return names;
    }

    /**
     * Lombok generates a getter for each field, which the layout reads through getConfiguration().
     */
    @Getter
    public static class PartyInfoMenuConfiguration extends ContainerConfiguration {
        /**
         * Member-slot entries use explicit nested config paths, while the button items further
         * down use the annotation's default path.
         */
        @ConfigField(path = "states.member-slots.positions")
        private final SlotCompound memberSlotsPosition;
        @ConfigField(path = "states.member-slots.previous-page")
        private final SlotCompound memberSlotsPreviousPage;
        @ConfigField(path = "states.member-slots.next-page")
        private final SlotCompound memberSlotsNextPage;
        @ConfigField(path = "states.member-slots.member.default")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration memberDefaultSlot;
        @ConfigField(path = "states.member-slots.member.unknown-member")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration memberUnknownMemberSlot;
        @ConfigField(path = "states.member-slots.member.invitation")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration memberInvitationSlot;
        @ConfigField(path = "states.member-slots.leader.default")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration leaderDefaultSlot;
        @ConfigField(path = "states.member-slots.leader.empty")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration leaderEmptySlot;
        @ConfigField(path = "states.member-slots.leader.unknown-member")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration leaderUnknownMemberSlot;
        @ConfigField(path = "states.member-slots.leader.invitation")
        private final ContainerItemsConfiguration.NonSlotBasicItemConfiguration leaderInvitationSlot;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration disbandItem;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration leaveItem;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration teamFightItem;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration playFfa;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration multiTeamItem;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration challengePartyItem;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration pendingChallengeItem;
        @ConfigField
        private final ContainerItemsConfiguration.ItemConfiguration cancelMatchmakingItem;

        /**
         * Defaults used when no stored configuration overrides them; every final field must be
         * assigned here.
         */
        public PartyInfoMenuConfiguration() {
            this.settings.setType("PARTY_INFO");
            this.settings.setTitle("Party - Info");
            this.settings.setRows(6);
            // Automatic refresh is off, so the menu changes only through explicit updates such as
            // updateView or refreshPartyMenu.
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // Inherited items are cleared so only the filler and close entries below remain as
            // static items.
            this.items.clear();
            List<Integer> fillerSlots = new ArrayList<>();
            // Rows 1, 4, 5 and 6 are fully filled with glass, and rows 2 and 3 only at columns 1
            // and 9, leaving columns 2 to 8 of those rows open for members.
            for(int row : new int[] { 1, 4, 5, 6 }) {
                for(int x = 1; x <= 9; x++)
                    fillerSlots.add(InventoryUtil.getPositionRaw(x, row));
            }
            for(int row : new int[] { 2, 3 }) {
                fillerSlots.add(InventoryUtil.getPositionRaw(1, row));
                fillerSlots.add(InventoryUtil.getPositionRaw(9, row));
            }
            this.items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(fillerSlots), new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));

            // Close button at column 4, row 6, using the close-inventory action.
            this.items.put("close", new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(4, 6)), new ComplexMaterial(Material.FEATHER), 1, 0, "", false, "&cClose", Lists.newArrayList("&7Click here to close."), Lists.newArrayList("[CLOSE_INVENTORY]")));

            List<Integer> memberSlots = new ArrayList<>();
            // Fourteen member slots: columns 2 to 8 on rows 2 and 3, which is the page size for
            // the member grid.
            for(int y = 2; y <= 3; y++) {
                for(int x = 2; x <= 8; x++)
                    memberSlots.add(InventoryUtil.getPositionRaw(x, y));
            }
            this.memberSlotsPosition = new SlotCompound(memberSlots);
            // Page buttons sit at columns 1 and 9 of row 3, coordinates that are also in the
            // filler set.
            this.memberSlotsPreviousPage = SlotCompound.from(1, 3);
            this.memberSlotsNextPage = SlotCompound.from(9, 3);

            // Member variants show status only, while the leader variants below add left-click
            // hints that match the click handler.
            this.memberDefaultSlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD), 0, "", false, "&7%player%", Lists.newArrayList("&fIs Online: %online%"));
            // The unknown-member head carries a custom texture, so getPartySlotItemStack uses the
            // parsed item instead of a player skin.
            this.memberUnknownMemberSlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="), 0, "", false, "&7Unknown member", Lists.newArrayList());
            this.memberInvitationSlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD), 0, "", false, "&7%player% &e(Invited)", Lists.newArrayList("&7This user is not in this party.", "&7It is only a representation of the invitation."));
            this.leaderDefaultSlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD), 0, "", false, "&7%player%", Lists.newArrayList("&fIs Online: %online%", "", "&6Left-Click: &eManage member."));
            // %current% and %max% in this name are filled by prepareInvitationSlot, not by the
            // generic slot helper.
            this.leaderEmptySlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.LIGHT_GRAY_DYE), 0, "", false, "&aInvite Player &7(%current%/%max%)", Lists.newArrayList("", "&6Left-Click: &eInvite player."));
            this.leaderUnknownMemberSlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="), 0, "", false, "Unknown member", Lists.newArrayList("", "&6Left-Click: &eKick from party."));
            this.leaderInvitationSlot = new ContainerItemsConfiguration.NonSlotBasicItemConfiguration(new ComplexMaterial(Material.PLAYER_HEAD), 0, "", false, "&7%player% &e(Invited)", Lists.newArrayList("&7This user is not in this party.", "&7It is only a representation of the invitation.", "", "&6Left-Click: &eCancel invite."));

            // Disband and leave share slot (8,5) by default; only one of them is placed per
            // render.
            this.disbandItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 5), new ComplexMaterial(Material.OAK_DOOR), 1, 0, "", false, "&aDisband party", Lists.newArrayList("&7By clicking here you will destroy", "&7this party and kick all members.", "", "&6Left-Click: &eDisband party."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.leaveItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 5), new ComplexMaterial(Material.OAK_DOOR), 1, 0, "", false, "&aLeave party", Lists.newArrayList("&7By clicking here you leave this party.", "", "&6Left-Click: &eLeave party."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.teamFightItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 5), new ComplexMaterial(Material.FIREWORK_ROCKET), 1, 0, "", false, "&aTeam Fight", Lists.newArrayList("&7The party will be divided into", "&7two teams that fight each other.", "", "&6Left-Click: &eStart team fight."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.playFfa = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(3, 5), new ComplexMaterial(Material.NETHER_STAR), 1, 0, "", false, "&aPlay FFA", Lists.newArrayList("&7The members of the party", "&7will fight each other.", "", "&6Left-Click: &ePlay FFA."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            // Only slot, name, lore and actions of this entry are used; onRender ignores its
            // material.
            this.multiTeamItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(6, 5), new ComplexMaterial(Material.LEATHER_CHESTPLATE), 1, 0, "", false, "&aMulti Team Fight", Lists.newArrayList("&7Click here to freely arrange your", "&7party into up to 4 teams.", "", "&6Left-Click: &eOpen multi team fight."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.challengePartyItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(2, 5), new ComplexMaterial(Material.DIAMOND_SWORD), 1, 0, "", false, "&aChallenge Party", Lists.newArrayList("&7The party will challenge", "&7another party to a match.", "", "&6Left-Click: &eChoose opponent."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            // The %opponent% placeholder in this lore is filled with the names from
            // extractOpponentsName.
            this.pendingChallengeItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 5), new ComplexMaterial(Material.GOLDEN_SWORD), 1, 0, "", false, "&aChallenge Invitation", Lists.newArrayList("&e(Pending Invitation)", "&7Click here to cancel this invitation.", "", "&fOpponent: ", "&8- &7%opponent%", "", "&6Left-Click: &eCancel invitation."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));

            // Cancel matchmaking uses a textured head and shares the default (8,5) slot with the
            // pending challenge item.
            this.cancelMatchmakingItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(8, 5), new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmMxODNmMzYwMWY2NzI5M2E1MWUyNTc3ZGJlYTA1YTQ2MDJlZmE0MzNjYzM1NGU2M2ZjZjdmYmUwMjY0ODZiYyJ9fX0="), 1, 0, "", false, "&aCancel Matchmaking", Lists.newArrayList("&7Click here to cancel the matchmaking.", "", "&6Left-Click: &eStop matchmaking.", "&bLooking for available arenas..."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public PartyInfoMenuConfiguration clone() {
            // Returns a fresh instance with default values, not a copy of this instance's current
            // fields.
            return new PartyInfoMenuConfiguration();
        }
    }
}
