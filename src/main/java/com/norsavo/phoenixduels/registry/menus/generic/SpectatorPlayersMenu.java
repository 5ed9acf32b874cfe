/*
 * Builds a menu listing the connected team players of the match the viewer is in, so the viewer
 * can teleport to one of them. Both the chest view and the Bedrock form find that match through
 * resolveMatch, and a viewer without one gets an empty list. In the chest view, onPrepare adds a
 * PaginationComponent. Its onPrepareItems slices the player list and caches the list's size for
 * countMaxItems. Each player renders as team-coloured wool showing health, team and ping, and a
 * left click teleports the viewer. openForm builds the same list as form buttons.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SpectatorPlayersMenu extends GenericConfigurableLayout<SpectatorPlayersMenu.SpectatorPlayersMenuConfiguration> {

    /**
     * Creates the spectator menu from its configuration.
     */
    public SpectatorPlayersMenu(SpectatorPlayersMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Inner, non-static class, so it can call the enclosing menu's resolveMatch, teamIcon and r.
     */
    public class PaginationComponent extends PaginatedList<MatchTeamPlayer> {

        /**
         * Size of the full player list from the latest onPrepareItems call. countMaxItems reports
         * this value, so it is only as current as the last prepare and is 0 before the first one.
         */
        private int cachedPlayersCount;

        public PaginationComponent(SlotCompound slots, PagingData pagingData) {
            super(slots, pagingData);
        }

        @Override
        public List<MatchTeamPlayer> onPrepareItems(RenderViewContext context, int start, int end) {
            ArenaMatch match = resolveMatch(context.getViewer());

            // With no match the count is reset to 0, so the pager does not keep a stale page count
            // from an earlier render.
            if (match == null) {
                this.cachedPlayersCount = 0;
                return Lists.newArrayList();
            }

            // The players are copied into a local list so the returned subList is a view over that
            // copy rather than over the match's own collection.
            List<MatchTeamPlayer> players = new ArrayList<>(match.getTeamsConnectedPlayers());
            // Clamps the requested page range to the list. For example, with 5 players and a page
            // asking for start 7 and end 14, both become 5, giving an empty page instead of an
            // IndexOutOfBoundsException; a negative start becomes 0.
            start = Math.min(Math.max(0, start), players.size());
            end = Math.min(players.size(), end);

            this.cachedPlayersCount = players.size();
            return players.subList(start, end);
        }

        @Override
        public int countMaxItems() {
            return this.cachedPlayersCount;
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, MatchTeamPlayer entry) {
            Player bukkitPlayer = entry.getBukkit();
            // Ping and health fall back to 0 when the entry has no Bukkit player. Health is
            // rounded to the nearest whole number, so 19.5 shows as 20.
            int ping = bukkitPlayer == null ? 0 : Utilities.getNMSFactory().wrapPlayer(bukkitPlayer).getPing();
            int health = bukkitPlayer == null ? 0 : (int) Math.round(bukkitPlayer.getHealth());
            TeamColor teamColor = entry.getTeam().getColor();

            // The colour-coded lore lines and the display name are both passed through r before
            // they are set on the item.
            List<String> lore = Lists.newArrayList(
                    "&eHealth: &a" + health + " ❤",
                    "&eTeam: " + teamColor.getChatColor() + teamColor.getName(),
                    "",
                    "&6Left-Click: &eTeleport"
            );

            virtualItem.withItem(teamIcon(teamColor))
                    .withDisplayName((r("&a" + entry.getName() + " &7(" + ping + ")")))
                    .withLore(r(lore))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, MatchTeamPlayer item) {
            // Only left clicks act, which matches the "Left-Click: Teleport" hint in the lore.
            if (!context.isLeftClick())
                return;

            Player bukkitPlayer = item.getBukkit();

            // The target is checked again on click, because they may have gone offline since the
            // item was rendered.
            if (bukkitPlayer == null || !bukkitPlayer.isOnline())
                return;

            Player clicker = context.getViewer();
            // The viewer's inventory is closed before the teleport is scheduled through the Duels
            // scheduler.
            clicker.closeInventory();
            Duels.getScheduler().teleport(clicker, bukkitPlayer.getLocation());
        }
    }

    @Override
    protected boolean openForm(ContainerView containerView) {
        // Adds one button per connected player, with the team-coloured name on the first line and
        // the "bedrock.spectate.entry" line below it, filled with team and health. After the
        // players come the extra form items from addFormItems. The body text is the
        // "bedrock.spectate.empty" line only when there are no players. The result is whatever
        // buttons.send returns.
        Player viewer = containerView.getViewer();
        ArenaMatch match = resolveMatch(viewer);
        List<MatchTeamPlayer> players = match == null ? new ArrayList<>() : new ArrayList<>(match.getTeamsConnectedPlayers());
        BedrockForms.Buttons buttons = BedrockForms.buttons();

        for (MatchTeamPlayer entry : players) {
            Player bukkitPlayer = entry.getBukkit();
            TeamColor color = entry.getTeam().getColor();

            buttons.add(
                    BedrockForms.text(viewer, color.getChatColor() + entry.getName()) + "\n"
                            + BedrockForms.line("bedrock.spectate.entry",
                            "%team%", color.getChatColor() + color.getName(),
                            "%health%", bukkitPlayer == null ? 0 : (int) Math.round(bukkitPlayer.getHealth())),
                    new ItemStack(teamIcon(color)),
                    () -> {
                        // The Bukkit player is read again when the button is pressed, since the
                        // form can be answered long after it was sent.
                        Player target = entry.getBukkit();

                        if (target == null || !target.isOnline())
                            return;

                        Duels.getScheduler().teleport(viewer, target.getLocation());
                    });
        }

        addFormItems(buttons, viewer);
        return buttons.send(viewer,
                formTitle(viewer),
                players.isEmpty() ? BedrockForms.line("bedrock.spectate.empty") : "",
                null);
    }

    private ArenaMatch resolveMatch(Player viewer) {
        // Returns null when the viewer has no entry in PLAYER_LOOKUP_TABLE; otherwise it returns
        // whatever that entry's getMatch gives.
        MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(viewer.getUniqueId());
        return matchPlayer == null ? null : matchPlayer.getMatch();
    }

    private Material teamIcon(TeamColor color) {
        // Light and dark shades of a colour share one wool, and both aqua shades map to light blue
        // wool. Any colour not listed here, such as WHITE, gets white wool.
        return switch (color) {
            case RED, DARK_RED -> Material.RED_WOOL;
            case BLUE, DARK_BLUE -> Material.BLUE_WOOL;
            case GREEN, DARK_GREEN -> Material.GREEN_WOOL;
            case YELLOW -> Material.YELLOW_WOOL;
            case ORANGE -> Material.ORANGE_WOOL;
            case PINK -> Material.PINK_WOOL;
            case PURPLE, DARK_PURPLE -> Material.PURPLE_WOOL;
            case AQUA, DARK_AQUA -> Material.LIGHT_BLUE_WOOL;
            case BLACK -> Material.BLACK_WOOL;
            case GRAY, DARK_GRAY -> Material.GRAY_WOOL;
            default -> Material.WHITE_WOOL;
        };
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        // Runs for each container view, so every view gets its own component with its own cached
        // player count.
        addComponent(containerView, createPaginationComponent(containerView) );
    }

    /**
     * Creates the paginated list component described by the menu configuration.
     */
    private PaginationComponent createPaginationComponent(ContainerView containerView) {
        // The previous and next page configurations are copied field by field into
        // PaginationControllers. The fill item becomes the fallback item for empty slots, and
        // clicking it runs its serialized actions for the viewer captured when this component was
        // created.
        PaginatedContainerConfiguration.PaginationConfiguration paginationCfg = getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousPageCfg = paginationCfg.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextPageCfg = paginationCfg.getNextItem();

        PaginationComponent component = new PaginationComponent(paginationCfg.getSlots(),
                new PagingData(paginationCfg.getAlignItems(),
                        new PagingData.PaginationController(previousPageCfg.getSlot(), previousPageCfg.getMaterial(), previousPageCfg.getCustomModelData(), previousPageCfg.getItemModel(), previousPageCfg.getDisplayName(), previousPageCfg.getLore()),
                        new PagingData.PaginationController(nextPageCfg.getSlot(), nextPageCfg.getMaterial(), nextPageCfg.getCustomModelData(), nextPageCfg.getItemModel(), nextPageCfg.getDisplayName(), nextPageCfg.getLore()))
                );
        component.setFallbackItem(VirtualItem.from(paginationCfg.getFillItem().getMaterial())
                .withDisplayName(paginationCfg.getFillItem().getDisplayName())
                .withLore(paginationCfg.getFillItem().getLore())
                .withCustomModelData(paginationCfg.getFillItem().getCustomModelData())
                .whenClick(ctx -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), paginationCfg.getFillItem().getActions(), containerView.getViewer())));
        return component;
    }

    public static class SpectatorPlayersMenuConfiguration extends PaginatedContainerConfiguration {

        /**
         * Default layout: 4 rows with refresh enabled at rate 20, and players centred in the
         * configured slots. Arrow buttons for previous and next page sit in positions (1, 4) and
         * (9, 4).
         */
        public SpectatorPlayersMenuConfiguration() {
            settings.setType("SPECTATOR_PLAYERS");
            settings.setTitle("&8Match Players");
            settings.setRows(4);
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);

            pagination.setAlignItems(PaginationSettings.ItemsAlign.CENTER);
            pagination.setSlots(SlotCompound.fromGrid(10, 2, 7));
            // The default fill item is AIR with no actions, so empty list slots stay blank.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(Material.AIR),
                    0,
                    "", false,
                    "",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 4)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0, "", false,
                    "&aPrevious page",
                    Lists.newArrayList("&8(Page %page%)"),
                    Lists.newArrayList()
            ));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(9, 4)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0, "", false,
                    "&aNext page",
                    Lists.newArrayList("&8(Page %page%)"),
                    Lists.newArrayList()
            ));

            // The item map is cleared before the close button is added, so by default it holds
            // only that button, which runs [CLOSE_INVENTORY].
            items.clear();
            items.put("close", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 4),
                    new ComplexMaterial(Material.BARRIER),
                    1, 0,"", false,
                    "&cClose",
                    Lists.newArrayList(),
                    Lists.newArrayList("[CLOSE_INVENTORY]"))
            );
        }

        @Override
        public SpectatorPlayersMenuConfiguration clone() {
            return new SpectatorPlayersMenuConfiguration();
        }
    }

}
