/*
 * Builds a paginated menu listing the spectators of a party team picker, reading the spectator set
 * it shares with its parent menu on every render. Each page is cut from a list copy of that set,
 * and each entry is drawn as a player head showing online status. When the party leader clicks a
 * head, the menu calls the parent's moveToLeastFullTeam and sends a confirmation only if that call
 * returns true. Clicks by anyone else do nothing. The back item reopens the parent, and the nested
 * configuration supplies the default layout of list slots, paging controls, a filler row and a
 * back arrow.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.Skulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Paginated list of the party's spectators, opened from an
 * {@link AbstractPartyTeamPickerMenu}. The party leader can click a head to
 * move that player into the least full team.
 */
public class PartySpectatorsListMenu extends GenericConfigurableLayout<PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration> {

    private final PartyImpl party;
    private final List<Set<UUID>> teamMembers;
    /**
     * The spectator set held by the parent menu, read again on each render, so a move made through
     * the parent changes the page contents and the item count the next time the list is drawn.
     */
    private final Set<UUID> spectators;
    private final int maxMembersPerTeam;
    /**
     * Owner of the team assignment: spectator clicks are handed to it to do the move, and the back
     * item reopens it.
     */
    private final AbstractPartyTeamPickerMenu<?> parent;

    public PartySpectatorsListMenu(PartySpectatorsListMenuConfiguration configuration, PartyImpl party,
                                   List<Set<UUID>> teamMembers, Set<UUID> spectators,
                                   int maxMembersPerTeam, AbstractPartyTeamPickerMenu<?> parent) {
        super(configuration);
        this.party = party;
        this.teamMembers = teamMembers;
        this.spectators = spectators;
        this.maxMembersPerTeam = maxMembersPerTeam;
        this.parent = parent;
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new PaginatedList<UUID>(
                getConfiguration().getPositions(),
                new PagingData(PaginationSettings.ItemsAlign.LEFT, getConfiguration().getPreviousPage(), getConfiguration().getNextPage())
        ) {
            @Override
            public List<UUID> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
                // A Set has no index, so it is copied into a list to slice by position; page
                // contents follow the set's iteration order at the moment of rendering.
                List<UUID> all = new ArrayList<>(spectators);
                List<UUID> page = new ArrayList<>();
                // The bounds are clamped to the list: a negative start counts as 0 and an end past
                // the size is capped. For example, with 3 spectators and a page range of 0 to 45,
                // only indexes 0, 1 and 2 are added. A start at or past the size yields an empty
                // page.
                for (int i = Math.max(0, startIndex); i < Math.min(endIndex, all.size()); i++) {
                    page.add(all.get(i));
                }
                return page;
            }

            @Override
            public int countMaxItems() {
                return spectators.size();
            }
        }.setOnItemRender((context, index, display, uuid) -> {
            // A UUID that is not in the party's member map produces no item for that entry.
            Participant participant = party.getMembers().get(uuid);
            if (participant == null) return;

            boolean viewerIsLeader = party.isLeader(context.getViewer());
            // The translation lookup returns an array of lines; only the first line is used for
            // the status word.
            String status = participant.isOnline() ? t("party.multiteam.status-online")[0] : t("party.multiteam.status-offline")[0];

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(t("party.multiteam.player-status", "%status%", status)[0]);
            // The move-in hint is shown only to the leader, the same condition onSpectatorClick
            // checks before acting.
            if (viewerIsLeader) {
                lore.add("");
                lore.add(t("party.multiteam.spectators-menu-move-in")[0]);
            }

            display.withItem(Skulls.getPlayerHead(Bukkit.getOfflinePlayer(uuid)))
                    .withDisplayName("&7" + participant.getName())
                    .withLore(lore)
                    .whenClick(ctx -> onSpectatorClick(ctx.getViewer(), ctx.getContainerView(), uuid));
        }));
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        // The back item is set after the base render, with a click action that reopens the parent
        // for the clicking player.
        setItem(context, getConfiguration().getBackItem(), ctx -> parent.open(ctx.getViewer()));
    }

    private void onSpectatorClick(Player viewer, ContainerView view, UUID uuid) {
        // Leadership is checked again when the click happens, since the click action is attached
        // for every viewer and only the lore differs.
        if (!party.isLeader(viewer)) return;

        // The parent does the move and decides whether it succeeded; when it returns false, no
        // message is sent here.
        if (!parent.moveToLeastFullTeam(uuid, view, viewer)) return;

        viewer.sendMessage(t("party.multiteam.spectators-menu-moved"));
    }

    @Getter
    public static class PartySpectatorsListMenuConfiguration extends ContainerConfiguration {

        @ConfigField(path = "positions")
        private SlotCompound positions;

        @ConfigField(path = "previous-page")
        private SlotCompound previousPage;

        @ConfigField(path = "next-page")
        private SlotCompound nextPage;

        @ConfigField(path = "back")
        private ContainerItemsConfiguration.ItemConfiguration backItem;

        public PartySpectatorsListMenuConfiguration() {
            // Defaults for a 6-row container with refresh turned off; values loaded from the
            // configured paths replace these.
            settings.setType("PARTY_MULTI_TEAM_SPECTATORS");
            settings.setTitle("Spectators");
            settings.setRows(6);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // List heads go into positions 0 to 44, while the paging controls sit at columns 1 and
            // 9 of row 6.
            this.positions = SlotCompound.fromRange(0, 44);
            this.previousPage = new SlotCompound(InventoryUtil.getPositionRaw(1, 6));
            this.nextPage = new SlotCompound(InventoryUtil.getPositionRaw(9, 6));

            this.items.clear();
            // Black glass panes fill row 6, from column 1 to column 9, behind the paging and back
            // controls.
            this.items.put("filler-row-6", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromRange(1, 6, 9, 6),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()
            ));
            // The back arrow sits at column 5 of row 6 and plays a click sound.
            this.backItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&cBack",
                    Lists.newArrayList("&7Return to the team fight menu.", "", "&6Left-Click: &eBack."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public PartySpectatorsListMenuConfiguration clone() {
            return new PartySpectatorsListMenuConfiguration();
        }
    }
}
