/*
 * Shows a player the ranked modes they can queue for under one player mode, either as a paginated
 * chest menu or, through openForm, as a Bedrock button form. Both paths read the view metadata
 * "playerMode" and the optional "modeCategoryFilter". They build the same list of entries from the
 * modes manager, keeping only modes that MatchFacade reports available to the viewer. A category
 * entry reopens this same menu with the filter set to that category, and a mode entry starts
 * ranked matchmaking. RankedSelectModeMenuConfiguration supplies the default layout, item
 * templates and placeholder text that the render code fills in.
 */
package com.norsavo.phoenixduels.registry.menus.generic.ranked;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.itemstack.ItemStackLore;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.kit.KitPreviewMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RankedSelectModeMenu extends GenericConfigurableLayout<RankedSelectModeMenu.RankedSelectModeMenuConfiguration> {

    public RankedSelectModeMenu(RankedSelectModeMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    protected boolean openForm(ContainerView view) {
        Player player = view.getViewer();
        // Without a player mode no list can be built, so the form is abandoned and false is
        // returned before any button is made.
        PlayerMode mode = view.getMetadataOrNull("playerMode", PlayerMode.class);
        if (mode == null) {
            return false;
        }

        // The entry list is built the same way as the supplier in PaginationComponent, so the form
        // and the chest menu show the same choices.
        String filterName = view.getMetadataOrNull("modeCategoryFilter", String.class);
        List<Mode> visibleModes = Duels.getModesManager().getModes().stream()
                .filter(m -> MatchFacade.isModeAvailableTo(m, mode, player))
                .collect(Collectors.toList());
        // entries stays null when there is no filter or the filter names no known category, and
        // either case falls through to the full selection list below.
        List<ModeSelectionEntry> entries = null;
        if (filterName != null) {
            ModeCategory cat = Duels.getModesManager().getModeCategories().stream()
                    .filter(c -> c.getIdentifier().equals(filterName)).findFirst().orElse(null);
            if (cat != null) {
                // With a matching category, only its playable members among the visible modes are
                // listed, each wrapped as a plain mode entry, so categories never nest in the
                // filtered view.
                entries = Duels.getModesManager().getPlayableCategoryMembers(cat, visibleModes).stream()
                        .map(ModeSelectionEntry::of)
                        .collect(Collectors.toList());
            }
        }
        if (entries == null) {
            entries = Duels.getModesManager().buildSelectionEntries(visibleModes, true);
        }

        BedrockForms.Buttons buttons = BedrockForms.buttons();
        for (ModeSelectionEntry entry : entries) {
            if (entry.isCategory()) {
                ModeCategory category = entry.getCategory();
                // Only identifiers that resolve to a mode and pass the availability check are
                // counted; unknown identifiers map to null and are dropped.
                int count = (int) category.getModeIdentifiers().stream().map(identifier -> Duels.getModesManager().getModeOrNull(identifier)).filter(m -> m != null && MatchFacade.isModeAvailableTo(m, mode, player)).count();
                // The category's display item supplies its visible name, and an empty name is
                // shown as "Category".
                String displayName = ItemBuilder.of(category.getDisplay()).getDisplayName();
                // The button reopens this menu with both keys set, and that is how the filtered
                // view is reached.
                Map<String, Object> cdata = new HashMap<>();
                cdata.put("playerMode", mode);
                cdata.put("modeCategoryFilter", category.getIdentifier());
                // The title is the configured category display name with %display_name% replaced,
                // then a second line holding the localized mode count.
                String title = BedrockForms.text(player, r(getConfiguration().getCategoryItem().getDisplayName(), 
                        "%display_name%", displayName.isEmpty() ? "Category" : displayName)) + "\n" + BedrockForms.line("bedrock.modes.category", "%modes%", count);
                buttons.add(title, category.getDisplay(), () -> this.withData(cdata).open(player));
                continue;
            }
            Mode m = entry.getMode();
            // The mode title is the configured display name plus a localized line with queued
            // players, available players and available arenas, all counted for ranked play.
            String title = BedrockForms.text(player, r(getConfiguration().getModeItem().getDisplayName(), "%display_name%", m.getDisplayName()))
                    + "\n" + BedrockForms.line("bedrock.modes.queue",
                    "%queues%", MatchFacade.countQueuedPlayers(m, mode, ProfileType.RANKED),
                    "%players%", MatchFacade.countAvailablePlayers(m, mode, ProfileType.RANKED),
                    "%arenas%", MatchFacade.countAvailableArenas(m));
            // Pressing the button builds a ranked matchmaking profile for this player, mode and
            // player mode, and starts matchmaking at once.
            buttons.add(title, m.getDisplayIcon(), () ->
                    MatchFacade.startMatchmaking(MatchFacade.generateMatchmakingProfile(player, ProfileType.RANKED, mode, m)));
        }
        // From the filtered view, Back returns to the unfiltered list for the same player mode;
        // from the unfiltered view it opens the "ranked_select_player_mode" menu.
        buttons.add(BedrockForms.line("bedrock.back"), filterName == null
                ? () -> MenuRegistry.getInstance().getMenu("ranked_select_player_mode").open(player)
                : () -> this.withData("playerMode", mode).open(player));
        // The body text is the localized empty-list line only when there are no entries, and the
        // result of sending the form is returned.
        return buttons.send(player, formTitle(player),
                entries.isEmpty() ? BedrockForms.line("bedrock.modes.empty") : "", null);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The chest view gets its one paginated list component here, before rendering.
        addComponent(view, createPaginationComponent(view));
    }

    /**
     * Builds the list component from the pagination section of the configuration: the previous and
     * next buttons become paging controllers, and the fill item covers slots with no entry.
     */
    private PaginationComponent createPaginationComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration paginationConfig = getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousButton = paginationConfig.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextButton = paginationConfig.getNextItem();

        // Each controller copies slot, material, custom model data, item model, name and lore from
        // its configured item, so changing those fields moves or restyles the paging arrows.
        PagingData paginationData = new PagingData(
                paginationConfig.getAlignItems(),
                new PagingData.PaginationController(
                        previousButton.getSlot(),
                        previousButton.getMaterial(),
                        previousButton.getCustomModelData(),
                        previousButton.getItemModel(),
                        previousButton.getDisplayName(),
                        previousButton.getLore()
                ),
                new PagingData.PaginationController(
                        nextButton.getSlot(),
                        nextButton.getMaterial(),
                        nextButton.getCustomModelData(),
                        nextButton.getItemModel(),
                        nextButton.getDisplayName(),
                        nextButton.getLore()
                )
        );

        PaginationComponent component = new PaginationComponent(paginationConfig.getSlots(), paginationData);
        // Clicking an empty filler slot runs the fill item's serialized actions for the viewer;
        // the default fill item has an empty action list.
        component.setFallbackItem(VirtualItem
                .from(paginationConfig.getFillItem().getMaterial())
                .withDisplayName(paginationConfig.getFillItem().getDisplayName())
                .withLore(paginationConfig.getFillItem().getLore())
                .withCustomModelData(paginationConfig.getFillItem().getCustomModelData())
                .whenClick(context ->
                        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), paginationConfig.getFillItem().getActions(), view.getViewer())
                ));

        return component;
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base layout renders first, and the back item is only added afterwards when a
        // category filter is set.
        super.onRender(context);

        String filter = context.getContainerView().getMetadataOrNull("modeCategoryFilter", String.class);
        if (filter != null) {
            // getMetadata rather than getMetadataOrNull is used, so the filtered view expects
            // "playerMode" to be present.
            PlayerMode mode = context.getContainerView().getMetadata("playerMode", PlayerMode.class);
            ContainerItemsConfiguration.ItemConfiguration back = getConfiguration().getBackItem();
            VirtualItem.from(back.getMaterial())
                    .withSlots(back.getSlot())
                    .withDisplayName(back.getDisplayName())
                    .withLore(back.getLore())
                    .whenClick(ctx -> withData("playerMode", mode).open(ctx.getViewer()))
                    .render(context);
        }
    }

    /**
     * The Lombok getters are what the menu uses to read these templates at render time.
     */
    @Getter
    public static class RankedSelectModeMenuConfiguration extends PaginatedContainerConfiguration {
        /**
         * Template for mode entries; its lore placeholders %description%, %kit%, %arenas%,
         * %players% and %queues% are filled in onRenderItem.
         */
        @ConfigField
        protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration modeItem;
        /**
         * Template for category entries; %display_name%, %description% and %modes% are filled from
         * the category's display item and its available-mode count.
         */
        @ConfigField
        protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration categoryItem;
        /**
         * Shown alone in place of the list when the list has nothing to show.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration emptyItem;
        /**
         * Drawn only in the category-filtered view, where it leads back to the unfiltered list.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration backItem;

        {
            // The instance initializer sets the defaults for every new configuration, including
            // the fresh one returned by clone.
            settings.setType("RANKED_ARENA_MODE");
            settings.setTitle("Select arena mode");
            settings.setRows(4);
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(60);

            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            // Entries go into a grid made with the arguments 1 and 7, starting at position (2, 2),
            // with the paging arrows set at (1, 2) and (9, 2).
            pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 1, 7));

            // The fill item carries no actions by default, so clicking an empty slot does nothing
            // unless actions are configured.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE),
                    0,
                    "",
                    false,
                    "&7Empty Slot",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 2)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    "&aPrevious page",
                    Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                    Lists.newArrayList()
            ));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(9, 2)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    "&aNext page",
                    Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                    Lists.newArrayList()
            ));

            // Inherited default items are cleared first, so only the two items defined below are
            // placed by default.
            items.clear();

            // Both bottom-row items are built from positions in row 4: the filler from (1, 4) and
            // (9, 4), the cancel item from (4, 4) and (6, 4).
            items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(
                            InventoryUtil.getPositionRaw(1, 4),
                            InventoryUtil.getPositionRaw(9, 4)
                    ),
                    new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            // Its only action closes the inventory; the lore describes this as cancelling.
            items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(
                            InventoryUtil.getPositionRaw(4, 4),
                            InventoryUtil.getPositionRaw(6, 4)
                    ),
                    new ComplexMaterial(Material.RED_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&cCancel",
                    Lists.newArrayList(
                            "&7Click here to cancel and go back.",
                            "",
                            "&6Left-Click: &eCancel."
                    ),
                    Lists.newArrayList(
                            "[CLOSE_INVENTORY]"
                    )
            ));

            // A mode item is the mode's own icon with this name and lore applied; the " %kit%"
            // line is replaced by the kit preview lines, which are empty for non-premade loadouts.
            modeItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                    "&aPlay %display_name%",
                    Lists.newArrayList(
                            "&7%description%",
                            "",
                            " %kit%",
                            "",
                            "&e%arenas% &aavailable arena(s)!",
                            "&e%players% &aplayer(s) playing!",
                            "&e%queues% &aqueued player(s)!",
                            "",
                            "&6Left-Click: &eSelect mode.",
                            "&6Right-Click: &ePreview kit."
                    )
            );

            categoryItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                    "&b%display_name%",
                    Lists.newArrayList(
                            "&7%description%",
                            "",
                            "&e%modes% &aavailable mode(s) in this category!",
                            "",
                            "&6Left-Click: &eOpen category."
                    )
            );

            // The head material is given an encoded texture value as its second argument.
            emptyItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 2),
                    new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="),
                    0,
                    0,
                    "",
                    false,
                    "&cNo modes",
                    Lists.newArrayList(
                            "&7No modes were found."
                    ),
                    Lists.newArrayList()
            );

            backItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 1),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&aBack",
                    Lists.newArrayList(
                            "&7Click here to go back to",
                            "&7the mode list."
                    ),
                    Lists.newArrayList()
            );
        }

        /**
         * Returns a new instance holding only the defaults above, not a copy of this object's
         * current field values.
         */
        @Override
        public RankedSelectModeMenuConfiguration clone() {
            return new RankedSelectModeMenuConfiguration();
        }
    }

    /**
     * A non-static inner class, so it can reach the enclosing menu's configuration, placeholder
     * replacement r and withData.
     */
    public class PaginationComponent extends SimplePaginatedList<ModeSelectionEntry> {

        public PaginationComponent(@NonNull SlotCompound slots, @NonNull PagingData paging) {
            // The supplier runs against each view and rebuilds the entry list from current manager
            // state, so availability changes appear on the next render.
            super(slots, paging,
                    view -> {
                        // getMetadata is used here, so the chest view expects "playerMode" to be
                        // set when it is opened.
                        PlayerMode mode = view.getMetadata("playerMode", PlayerMode.class);

                        String filterName = view.getMetadataOrNull("modeCategoryFilter", String.class);
                        List<Mode> entries = Duels.getModesManager().getModes().stream()
                                .filter(m -> MatchFacade.isModeAvailableTo(m, mode, view.getViewer()))
                                .collect(Collectors.toList());
                        if (filterName != null) {
                            ModeCategory cat = Duels.getModesManager().getModeCategories().stream()
                                    .filter(c -> c.getIdentifier().equals(filterName)).findFirst().orElse(null);
                            if (cat != null) {
                                return Duels.getModesManager().getPlayableCategoryMembers(cat, entries).stream()
                                        .map(ModeSelectionEntry::of)
                                        .collect(Collectors.toList());
                            }
                        }
                        // This is reached with no filter or with a filter that matches no
                        // category, and returns the mixed category and mode list.
                        return Duels.getModesManager().buildSelectionEntries(entries, true);
                    }
            );
        }

        @Override
        public void onRender(RenderViewContext context) {
            int maxItems = this.countMaxItems();

            // With nothing to list, the empty item is placed with a no-op click and the base list
            // render is skipped, so neither entries nor the fill item are drawn.
            if (maxItems == 0) {
                RankedSelectModeMenu.this.setItem(context, RankedSelectModeMenu.this.getConfiguration().getEmptyItem(), ctx -> {});
                return;
            }

            super.onRender(context);
        }

        @Override
        public void onRenderItem(RenderViewContext context, int position, VirtualItem item, ModeSelectionEntry entry) {
            PlayerMode mode = context.getContainerView().getMetadata("playerMode", PlayerMode.class);

            // Category entries are drawn from the category's display item and return early, before
            // any mode-specific work.
            if (entry.isCategory()) {
                ModeCategory category = entry.getCategory();
                ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = RankedSelectModeMenu.this.getConfiguration().getCategoryItem();
                int count = (int) category.getModeIdentifiers().stream()
                        .map(identifier -> Duels.getModesManager().getModeOrNull(identifier))
                        .filter(m -> m != null && MatchFacade.isModeAvailableTo(m, mode, context.getViewer()))
                        .count();
                String displayName = ItemBuilder.of(category.getDisplay()).getDisplayName();
                // The category's display item is copied and then given the template name and lore;
                // %description% is replaced by that display item's own lore lines.
                item.withItem(category.getDisplay())
                        .withDisplayName(RankedSelectModeMenu.this.r(config.getDisplayName(),
                                "%display_name%", displayName.isEmpty() ? "Category" : displayName))
                        .withLore(RankedSelectModeMenu.this.r(config.getLore(),
                                "%description%", ItemBuilder.of(category.getDisplay()).getLore(),
                                "%modes%", count))
                        .withFlag(Constants.ITEM_FLAGS);
                return;
            }
            Mode selectedMode = entry.getMode();
            ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = RankedSelectModeMenu.this.getConfiguration().getModeItem();
            List<String> preview = new ArrayList<>();
            // Kit preview lines exist only for premade kit loadouts, and the cast is guarded by
            // that check; other modes leave %kit% as an empty list.
            if (selectedMode.isPremadeKitLoadout()) {
                PremadeKitLoadout loadout = (PremadeKitLoadout)selectedMode.getLoadout();
                // Each kit item's stack is listed as a lore line indented by two spaces.
                preview = ItemStackLore.generateLore("  ",
                        loadout.getItems().stream().map(PremadeKitLoadout.KitItem::getItem).toArray(ItemStack[]::new), true);
            }

            int matches = MatchFacade.countQueuedPlayers(selectedMode, mode, ProfileType.RANKED);
            // The stack amount shows the ranked queue size but never drops below one; for example
            // 0 queued gives 1 and 5 queued gives 5, while %queues% still shows the true count of
            // 0.
            int amount = Math.max(1, matches);
            item.withItem(selectedMode.getDisplayIcon())
                    .withAmount(amount)
                    .withDisplayName(RankedSelectModeMenu.this.r(config.getDisplayName(),
                            "%display_name%", selectedMode.getDisplayName()
                    ))
                    .withLore(RankedSelectModeMenu.this.r(config.getLore(),
                            "%description%", selectedMode.getDisplayDescription(),
                            "%kit%", preview,
                            "%arenas%", MatchFacade.countAvailableArenas(selectedMode),
                            "%players%", MatchFacade.countAvailablePlayers(selectedMode, mode, ProfileType.RANKED),
                            "%queues%", matches
                    ))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int position, ModeSelectionEntry entry) {
            PlayerMode mode = context.getContainerView().getMetadata("playerMode", PlayerMode.class);

            // Any click on a category opens the filtered view, and the click type is not checked.
            if (entry.isCategory()) {
                Map<String, Object> cdata = new HashMap<>();
                cdata.put("playerMode", mode);
                cdata.put("modeCategoryFilter", entry.getCategory().getIdentifier());
                RankedSelectModeMenu.this.withData(cdata).open(context.getViewer());
                return;
            }

            Mode selected = entry.getMode();
            // A left-click starts ranked matchmaking and closes the inventory; a right-click opens
            // the kit preview only for premade kit loadouts; any other click does nothing.
            if (context.isLeftClick()) {
                MatchProfile profile = MatchFacade.generateMatchmakingProfile(context.getViewer(), ProfileType.RANKED, mode, selected);
                MatchFacade.startMatchmaking(profile);
                context.getViewer().closeInventory();
            } else if (context.isRightClick() && selected.isPremadeKitLoadout()) {
                // The "kit_preview" configuration from the registry is cast to the kit preview
                // type, and this menu is passed in together with the loadout.
                KitPreviewMenu.KitPreviewMenuConfiguration configuration = (KitPreviewMenu.KitPreviewMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_preview");
                new KitPreviewMenu(configuration, RankedSelectModeMenu.this, (PremadeKitLoadout) selected.getLoadout(),
                        p -> RankedSelectModeMenu.this.withData("playerMode", mode).open(p))
                        .open(context.getViewer());
            }
        }
    }
}
