/*
 * Lists the currently running arena matches so a player can pick one to spectate, either through a
 * Bedrock form or through a paginated chest menu. The form path (openForm) builds one button per
 * match, plus a button that switches to the chest view. The chest path (onPrepare) adds a
 * PaginationComponent that re-reads the matches manager on every prepare and caches the total for
 * page counting. Both paths end in spectate, which chooses a location and asks the matches manager
 * to add the viewer as a spectator. The nested configuration class supplies the default layout:
 * six rows, refreshing, with a centred match grid and a bottom control row.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class OngoingMatchesMenu extends GenericConfigurableLayout<OngoingMatchesMenu.OngoingMatchesMenuConfiguration> {
    public OngoingMatchesMenu(OngoingMatchesMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        // The values are copied into a new list once, so the button loop and the empty-list check
        // below both see the same set of matches.
        List<ArenaMatch> matchs = new ArrayList<>(Duels.getMatchsManager().getMatchs().values());
        BedrockForms.Buttons buttons = BedrockForms.buttons();
        for (ArenaMatch match : matchs) {
            List<String> lore = new ArrayList<>();
            // Each player name is prefixed with its team's chat colour, and the names are joined
            // with "&8, " into the %players% placeholder.
            for (MatchTeamPlayer player : match.getTeamsPlayers()) {
                lore.add(player.getTeam().getColor().getChatColor() + player.getName());
            }
            // Each button shows the mode name, then the translated entry line on a second line,
            // with the mode's icon; the lambda captures this loop's match, so each button
            // spectates its own match.
            buttons.add(BedrockForms.text(viewer, "&a" + match.getMode().getDisplayName()) + "\n"
                    + BedrockForms.line("bedrock.matches.entry", "%players%", String.join("&8, ", lore)),
                    match.getMode().getDisplayIcon(), () -> spectate(viewer, match));
        }
        addFormItems(buttons, viewer);
        // The switch button reopens this layout through open(viewer), so the player can leave the
        // form for the chest view.
        buttons.addSwitchToChest(viewer, () -> open(viewer));
        // When there are no matches, the form body shows the translated empty line; otherwise the
        // body is an empty string and only the buttons carry content. The result of send is
        // returned as-is.
        return buttons.send(viewer, formTitle(viewer),
                matchs.isEmpty() ? BedrockForms.line("bedrock.matches.empty") : "", null);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, createPaginationComponent(view));
    }

    /**
     * Copies the configured previous and next items field by field into PagingData controllers,
     * and turns the fill item into the component's fallback item.
     */
    private PaginationComponent createPaginationComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();
        PaginationComponent component = new PaginationComponent(
                config.getSlots(),
                new PagingData(
                        config.getAlignItems(),
                        new PagingData.PaginationController(
                                previousItem.getSlot(),
                                previousItem.getMaterial(),
                                previousItem.getCustomModelData(),
                                previousItem.getItemModel(),
                                previousItem.getDisplayName(),
                                previousItem.getLore()
                        ),
                        new PagingData.PaginationController(
                                nextItem.getSlot(),
                                nextItem.getMaterial(),
                                nextItem.getCustomModelData(),
                                nextItem.getItemModel(),
                                nextItem.getDisplayName(),
                                nextItem.getLore()
                        )
                )
        );
        component.setFallbackItem(VirtualItem.from(config.getFillItem().getMaterial())
                .withDisplayName(config.getFillItem().getDisplayName())
                .withLore(config.getFillItem().getLore())
                .withCustomModelData(config.getFillItem().getCustomModelData())
                .whenClick(c -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(),
                        config.getFillItem().getActions(), view.getViewer())));
        return component;
    }

    private void spectate(Player viewer, ArenaMatch match) {
        Location spectatorLocation = match.getArena().getSpectatorLocation();
        if (spectatorLocation == null) {
            // Fall back to the location of the first online player of the match
            for (MatchTeamPlayer player : match.getTeamsPlayers()) {
                Player bukkit = player.getBukkit();
                if (bukkit != null) {
                    spectatorLocation = bukkit.getLocation();
                    break;
                }
            }
        }
        // If the arena has no spectator location and no match player is online, the click does
        // nothing and the player gets no message.
        if (spectatorLocation == null) return;
        // closeInventory and the sound run only if joinSpectator returns normally; an
        // IllegalStateException skips both and sends its message through Translations.send.
        try {
            Duels.getMatchsManager().joinSpectator(match, viewer, spectatorLocation);
            viewer.closeInventory();
            SoundRegistry.produceSound(SoundRegistry.SoundType.SPECTATOR_JOIN, 0, viewer);
        } catch (IllegalStateException ex) {
            Translations.send(viewer, ex.getMessage());
        }
    }

    /**
     * Declared as an inner, non-static class so its methods can call the outer menu's spectate and
     * r helpers.
     */
    public class PaginationComponent extends PaginatedList<ArenaMatch> {
        /**
         * Set only by onPrepareItems, so countMaxItems returns the size from the most recent
         * prepare, or 0 before the first one.
         */
        private int cachedMatchesCount;

        public PaginationComponent(SlotCompound slots, PagingData paging) {
            super(slots, paging);
        }

        @Override
        public List<ArenaMatch> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
            // Reads the live match map on every render, so matches that start or end show up on
            // the next prepare or refresh.
            List<ArenaMatch> matchesList = new ArrayList<>(Duels.getMatchsManager().getMatchs().values());
            // Both bounds are clamped to the list size. For example, with 3 matches and a request
            // for 18 to 36, both become 3 and an empty page is returned; a negative start becomes
            // 0.
            startIndex = Math.min(matchesList.size(), Math.max(0, startIndex));
            endIndex = Math.min(matchesList.size(), endIndex);
            cachedMatchesCount = matchesList.size();
            // The sublist is a view of the fresh copy made above, not of the manager's map.
            return matchesList.subList(startIndex, endIndex);
        }

        @Override
        public int countMaxItems() {
            return cachedMatchesCount;
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, ArenaMatch data) {
            // The lore starts with a "Players:" header, has one coloured line per team player,
            // then a blank spacer and the click hint; the whole list is passed through r before it
            // is set.
            List<String> displayLore = new ArrayList<>();
            displayLore.add("&7Players:");
            for (MatchTeamPlayer player : data.getTeamsPlayers()) {
                displayLore.add("&7- " + player.getTeam().getColor().getChatColor() + player.getName());
            }
            displayLore.add("");
            displayLore.add("&6Left-Click: &eSpectate");
            virtualItem
                    .withItem(data.getMode().getDisplayIcon())
                    .withDisplayName(r("&a" + data.getMode().getDisplayName()))
                    .withLore(r(displayLore))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ArenaMatch data) {
            // Only left clicks spectate; any other click on a match item is ignored.
            if (!context.isLeftClick()) return;
            spectate(context.getViewer(), data);
        }
    }

    public static class OngoingMatchesMenuConfiguration extends PaginatedContainerConfiguration {
        public OngoingMatchesMenuConfiguration() {
            // Default settings: menu type ONGOING_MATCHES, six rows, refresh enabled with rate 20,
            // and match items centred within the pagination slots.
            settings.setType("ONGOING_MATCHES");
            settings.setTitle("Ongoing Matches");
            settings.setRows(6);
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);
            pagination.setAlignItems(PaginationSettings.ItemsAlign.CENTER);
            // The match slots are a grid built by fromGrid from raw position (2, 2) with the sizes
            // 3 and 6.
            pagination.setSlots(SlotCompound.fromGrid(
                    InventoryUtil.getPositionRaw(2, 2), 3, 6)
            );
            // The fill item uses AIR and has no actions, so by default clicking a fallback slot
            // runs nothing.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(Material.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList()));
            // The previous and next arrows sit at positions (1, 6) and (9, 6), and their lore
            // carries a %page% placeholder.
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 6)),
                    new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(9, 6)),
                    new ComplexMaterial(Material.ARROW), 1, 0, "", false, "&aNext page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));
            // Inherited item entries are cleared first, so only the filler and close entries below
            // remain in the defaults.
            items.clear();
            // The filler panes cover the range from (1, 6) to (9, 6) and have a blank "&r" name
            // and no actions.
            items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.fromRange(1, 6, 9, 6),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1, 0, "", false, "&r", Lists.newArrayList(),
                    Lists.newArrayList()));
            // The close button at (5, 6) closes the menu through the serialized [CLOSE_INVENTORY]
            // action.
            items.put("close", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 6),
                    new ComplexMaterial(Material.FEATHER),
                    1, 0, "", false, "&cClose", Lists.newArrayList(),
                    Lists.newArrayList("[CLOSE_INVENTORY]")));
        }

        @Override
        public OngoingMatchesMenuConfiguration clone() {
            return new OngoingMatchesMenuConfiguration();
        }
    }
}
