/*
 * Lets a player choose an unranked duel mode, either through a paginated chest container or
 * through a Bedrock button form sent by openForm. Both paths build the same list. They take every
 * mode that MatchFacade reports as available to the viewer for the chosen player mode. If the
 * "modeCategoryFilter" metadata names a known category, the list is narrowed to that category's
 * playable members; otherwise the top-level entries come from buildSelectionEntries. The view
 * metadata keys "playerMode" and "modeCategoryFilter" carry the state, and withData reopens this
 * same menu with new metadata to move into or out of a category. Choosing a mode starts unranked
 * matchmaking, and right-clicking a premade-kit mode opens a kit preview.
 */
package com.norsavo.phoenixduels.registry.menus.generic.unranked;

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
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The type parameter ties the menu to its nested configuration class, so getConfiguration()
 * returns the mode, category, empty and back item templates declared below.
 */
public class UnrankedSelectModeMenu extends GenericConfigurableLayout<UnrankedSelectModeMenu.UnrankedSelectModeMenuConfiguration> {

    public UnrankedSelectModeMenu(UnrankedSelectModeMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        PlayerMode playerMode = view.getMetadataOrNull("playerMode", PlayerMode.class);
        if (playerMode == null) return false;

        // The filter is optional. When it is null the viewer sees the top-level list; when it is
        // set the viewer is inside a category.
        String categoryFilter = view.getMetadataOrNull("modeCategoryFilter", String.class);
        // Mode availability is checked once up front, so category members and top-level entries
        // are both drawn from the same filtered pool.
        List<Mode> candidateModes = Duels.getModesManager().getModes().stream()
                .filter(mode -> MatchFacade.isModeAvailableTo(mode, playerMode, viewer))
                .collect(Collectors.toList());

        // Null marks "no category list built yet". It stays null when there is no filter, and also
        // when the filter matches no category identifier; for example, a stale filter "ffa" with
        // no such category falls back to the full top-level list.
        List<ModeSelectionEntry> entries = null;
        if (categoryFilter != null) {
            ModeCategory category = Duels.getModesManager().getModeCategories().stream()
                    .filter(c -> c.getIdentifier().equals(categoryFilter)).findFirst().orElse(null);
            if (category != null) {
                entries = Duels.getModesManager().getPlayableCategoryMembers(category, candidateModes).stream()
                        .map(ModeSelectionEntry::of).collect(Collectors.toList());
            }
        }
        if (entries == null) {
            entries = Duels.getModesManager().buildSelectionEntries(candidateModes, true);
        }

        BedrockForms.Buttons buttons = BedrockForms.buttons();
        for (ModeSelectionEntry entry : entries) {
            if (entry.isCategory()) {
                com.norsavo.phoenixduels.managers.modes.ModeCategory category = entry.getCategory();
                // Counts only identifiers that resolve to a registered mode and pass the
                // availability check. For example, a category listing five identifiers, one of
                // them unknown and one not available for this player mode, shows 3.
                int playableModes = (int) category.getModeIdentifiers().stream()
                        .map(id -> Duels.getModesManager().getModeOrNull(id))
                        .filter(Objects::nonNull)
                        .filter(mode -> MatchFacade.isModeAvailableTo(mode, playerMode, viewer))
                        .count();
                // A category display item with no name is shown as "Category", so the button text
                // never has an empty placeholder.
                String displayName = ItemBuilder.of(category.getDisplay()).getDisplayName();
                // Both keys are put in the map so that the reopened view keeps the player mode
                // while adding the category filter; passing only the filter would leave openForm
                // returning false.
                Map<String, Object> data = new HashMap<>();
                data.put("playerMode", playerMode);
                data.put("modeCategoryFilter", category.getIdentifier());
                buttons.add(
                        BedrockForms.text(viewer, r(
                                getConfiguration().getCategoryItem().getDisplayName(),
                                "%display_name%",
                                displayName.isEmpty() ? "Category" : displayName
                        )) + "\n" + BedrockForms.line("bedrock.modes.category", "%modes%", playableModes),
                        category.getDisplay(),
                        () -> this.withData(data).open(viewer));
                // Category entries get exactly one button and skip the mode button built below.
                continue;
            }

            Mode mode = entry.getMode();
            // Each mode button shows the configured name plus one line of queued, playing and
            // arena counts, all read when the form is built. Its callback starts matchmaking
            // directly, with no kit preview option on this path.
            buttons.add(
                    BedrockForms.text(viewer, r(
                            getConfiguration().getModeItem().getDisplayName(),
                            "%display_name%",
                            mode.getDisplayName()
                    )) + "\n" + BedrockForms.line("bedrock.modes.queue",
                            "%queues%", MatchFacade.countQueuedPlayers(mode, playerMode, ProfileType.UNRANKED),
                            "%players%", MatchFacade.countAvailablePlayers(mode, playerMode, ProfileType.UNRANKED),
                            "%arenas%", MatchFacade.countAvailableArenas(mode)
                    ),
                    mode.getDisplayIcon(),
                    () -> MatchFacade.startMatchmaking(MatchFacade.generateMatchmakingProfile(
                            viewer,
                            ProfileType.UNRANKED,
                            playerMode,
                            mode
                    ))
            );
        }
        // From the top-level list, go back to the player mode menu; inside a category, go back to the unfiltered list.
        buttons.add(BedrockForms.line("bedrock.back"), categoryFilter == null
                ? () -> MenuRegistry.getInstance().getMenu("unranked_select_player_mode").open(viewer)
                : () -> this.withData("playerMode", playerMode).open(viewer));
        // The back button is added even when entries is empty, so the viewer can always leave. The
        // body text is the "empty" line only when there are no entries.
        return buttons.send(viewer, formTitle(viewer), entries.isEmpty() ? BedrockForms.line("bedrock.modes.empty") : "", null);
    }

    @Override
    public void onPrepare(ContainerView view) {
        this.addPaginationComponent(view);
    }

    @Getter
    public static class UnrankedSelectModeMenuConfiguration extends PaginatedContainerConfiguration {

        @ConfigField
        protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration modeItem;
        @ConfigField
        protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration categoryItem;
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration emptyItem;
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration backItem;

        public UnrankedSelectModeMenuConfiguration() {
            // The type string and the defaults below describe a 4-row container.
            this.settings.setType("UNRANKED_ARENA_MODE");
            this.settings.setTitle("Select arena mode");
            this.settings.setRows(4);
            this.settings.setRefreshEnabled(true);
            this.settings.setRefreshRate(60);

            this.pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            // A grid starting at column 2 of row 2 with size arguments 1 and 7. It sits between
            // the previous arrow at column 1 and the next arrow at column 9 on the same row.
            this.pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 1, 7));
            // Used by addPaginationComponent as the fallback item for list slots that a page does
            // not fill. Its empty action list means clicking such a slot runs nothing.
            this.pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                    new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE),
                    0,
                    "",
                    false,
                    "&7Empty Slot",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            // The %page% placeholder in both arrow lores is left for the paging controller built
            // in addPaginationComponent.
            this.pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 2)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    "&aPrevious page",
                    Lists.newArrayList(
                            "&8(Page %page%)",
                            "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"
                    ),
                    Lists.newArrayList()
            ));
            this.pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(9, 2)),
                    new ComplexMaterial(Material.ARROW),
                    1,
                    0,
                    false,
                    "&aNext page",
                    Lists.newArrayList(
                            "&8(Page %page%)",
                            "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"
                    ),
                    Lists.newArrayList()
            ));

            // Inherited default items are removed first, so only the two entries below are placed
            // as static items.
            items.clear();
            // Black panes across the bottom row (row 4) of the container.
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
            // The red "Cancel" panes on the bottom row carry the single action
            // "[CLOSE_INVENTORY]", so clicking them closes the menu instead of navigating back.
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

            // The %kit% line expands to the kit item lore for premade-kit modes and to nothing for
            // other modes, because onRenderItem passes an empty list in that case.
            this.modeItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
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

            // %modes% receives the same playable-mode count as the Bedrock form's category button.
            this.categoryItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                    "&b%display_name%",
                    Lists.newArrayList(
                            "&7%description%",
                            "",
                            "&e%modes% &aavailable mode(s) in this category!",
                            "",
                            "&6Left-Click: &eOpen category."
                    )
            );

            // Placed at column 5 of row 2, the middle of the list row, where it replaces the list
            // when nothing can be shown.
            this.emptyItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 2),
                    new ComplexMaterial(
                            Material.PLAYER_HEAD,
                            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="
                    ),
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

            // Column 5 of row 1, above the list, so it does not collide with the list slots or the
            // arrows.
            this.backItem = new ContainerItemsConfiguration.ItemConfiguration(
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

        @Override
        public UnrankedSelectModeMenuConfiguration clone() {
            return new UnrankedSelectModeMenuConfiguration();
        }
    }

    /**
     * Declared as an inner class so it can call the enclosing menu's configuration, r and
     * withData. The lambda passed to super supplies the entries for a view each time the list
     * needs them.
     */
    public class PaginationComponent extends SimplePaginatedList<ModeSelectionEntry> {
        public PaginationComponent(@NonNull SlotCompound slots, @NonNull PagingData paging) {
            super(slots, paging, view -> {
                // Unlike openForm, the container path reads playerMode with getMetadata instead of
                // getMetadataOrNull.
                PlayerMode playerMode = view.getMetadata("playerMode", PlayerMode.class);
                String categoryFilter = view.getMetadataOrNull("modeCategoryFilter", String.class);

                List<Mode> candidateModes = Duels.getModesManager().getModes().stream()
                        .filter(mode -> MatchFacade.isModeAvailableTo(mode, playerMode, view.getViewer()))
                        .collect(Collectors.toList());

                // Same selection rule as openForm: a matching category yields only its playable
                // members, and a missing filter or unknown category yields the top-level entries.
                if (categoryFilter != null) {
                    ModeCategory category = Duels.getModesManager().getModeCategories().stream()
                            .filter(c -> c.getIdentifier().equals(categoryFilter)).findFirst().orElse(null);
                    if (category != null) {
                        return Duels.getModesManager().getPlayableCategoryMembers(category, candidateModes).stream()
                                .map(ModeSelectionEntry::of)
                                .collect(Collectors.toList());
                    }
                }
                return Duels.getModesManager().buildSelectionEntries(candidateModes, true);
            });
        }

        @Override
        public void onRender(RenderViewContext context) {
            // When the supplier yields nothing, the empty item is drawn and super.onRender is
            // skipped, so no page items or fill panes are rendered for an empty list.
            int count = this.countMaxItems();
            if (count == 0) {
                UnrankedSelectModeMenu.this.setItem(context, UnrankedSelectModeMenu.this.getConfiguration().getEmptyItem(), c -> {});
                return;
            }

            super.onRender(context);
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, ModeSelectionEntry entry) {
            // The player mode is read on every item render because the counts and availability
            // depend on it.
            PlayerMode playerMode = context.getContainerView().getMetadata("playerMode", PlayerMode.class);
            if (entry.isCategory()) {
                com.norsavo.phoenixduels.managers.modes.ModeCategory category = entry.getCategory();
                ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = UnrankedSelectModeMenu.this.getConfiguration().getCategoryItem();
                // Same counting rule as the form path: unknown identifiers are dropped and
                // unavailable modes are excluded before counting.
                int playableModes = (int) category.getModeIdentifiers().stream()
                        .map(id -> Duels.getModesManager().getModeOrNull(id))
                        .filter(Objects::nonNull)
                        .filter(mode -> MatchFacade.isModeAvailableTo(mode, playerMode, context.getViewer()))
                        .count();
                String displayName = ItemBuilder.of(category.getDisplay()).getDisplayName();
                // The category's description is the lore of its own display item, substituted into
                // %description% as a list.
                List<String> description = ItemBuilder.of(category.getDisplay()).getLore();
                virtualItem
                        .withItem(category.getDisplay())
                        .withDisplayName(UnrankedSelectModeMenu.this.r(
                                config.getDisplayName(),
                                "%display_name%",
                                displayName.isEmpty() ? "Category" : displayName
                        ))
                        .withLore(UnrankedSelectModeMenu.this.r(
                                config.getLore(),
                                "%description%",
                                description,
                                "%modes%",
                                playableModes
                        ))
                        .withFlag(Constants.ITEM_FLAGS);
                // Category rendering ends here; the mode-specific lore below does not apply.
                return;
            }

            Mode item = entry.getMode();
            ContainerItemsConfiguration.NonDisplayBasicItemConfiguration config = UnrankedSelectModeMenu.this.getConfiguration().getModeItem();

            // Starts empty, so non-premade modes substitute an empty list for %kit%.
            List<String> kitDisplay = new ArrayList<>();
            if (item.isPremadeKitLoadout()) {
                // Builds lore lines from the premade kit's item stacks, each prefixed with two
                // spaces.
                kitDisplay = ItemStackLore.generateLore(
                        "  ",
                        ((PremadeKitLoadout) item.getLoadout()).getItems().stream().map(PremadeKitLoadout.KitItem::getItem)
                                .toArray(ItemStack[]::new),
                        true
                );
            }

            int queuedPlayers = MatchFacade.countQueuedPlayers(item, playerMode, ProfileType.UNRANKED);
            // Stack size mirrors the queue size but never drops below 1, since a zero-size stack
            // would not show. For example, 0 queued shows 1 item and 5 queued shows 5.
            int displayAmount = Math.max(1, queuedPlayers);

            virtualItem
                    .withItem(item.getDisplayIcon())
                    .withAmount(displayAmount)
                    .withDisplayName(UnrankedSelectModeMenu.this.r(
                            config.getDisplayName(),
                            "%display_name%",
                            item.getDisplayName()
                    ))
                    .withLore(UnrankedSelectModeMenu.this.r(
                            config.getLore(),
                            "%description%",
                            item.getDisplayDescription(),
                            "%kit%",
                            kitDisplay,
                            "%arenas%",
                            MatchFacade.countAvailableArenas(item),
                            "%players%",
                            MatchFacade.countAvailablePlayers(item, playerMode, ProfileType.UNRANKED),
                            "%queues%",
                            queuedPlayers
                    ))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ModeSelectionEntry entry) {
            PlayerMode playerMode = context.getContainerView().getMetadata("playerMode", PlayerMode.class);

            if (entry.isCategory()) {
                // Carries the player mode along with the filter, because the reopened view reads
                // "playerMode" when rendering.
                Map<String, Object> data = new HashMap<>();
                data.put("playerMode", playerMode);
                data.put("modeCategoryFilter", entry.getCategory().getIdentifier());
                UnrankedSelectModeMenu.this.withData(data).open(context.getViewer());
                return;
            }

            Mode item = entry.getMode();

            if (context.isLeftClick()) {
                // Unlike the form path, the inventory is closed after matchmaking starts.
                MatchProfile matchProfile = MatchFacade.generateMatchmakingProfile(context.getViewer(), ProfileType.UNRANKED, playerMode, item);
                MatchFacade.startMatchmaking(matchProfile);
                context.getViewer().closeInventory();
            } else if (context.isRightClick()) {
                if (item.isPremadeKitLoadout()) {
                    // The preview's return callback reopens this menu with only the player mode,
                    // so the viewer lands on the unfiltered list even if the preview was opened
                    // from inside a category.
                    new KitPreviewMenu(
                            (KitPreviewMenu.KitPreviewMenuConfiguration) MenuRegistry.getInstance().getConfiguration("kit_preview"),
                            UnrankedSelectModeMenu.this,
                            (PremadeKitLoadout) item.getLoadout(),
                            viewer -> UnrankedSelectModeMenu.this.withData("playerMode", playerMode).open(viewer)
                    ).open(context.getViewer());
                }
            }
        }
    }

    private PaginationComponent addPaginationComponent(ContainerView view) {
        // Converts the pagination configuration into the component's paging data. The previous and
        // next controllers each copy the slot, material, model data, item model, name and lore of
        // their configured arrow item.
        PaginatedContainerConfiguration.PaginationConfiguration config = this.getConfiguration().getPagination();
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
        // The fallback item is built from the fill item configuration. Its click runs the fill
        // item's serialized actions for the view's viewer through the menu's actions factory.
        component.setFallbackItem(
                VirtualItem.from(config.getFillItem().getMaterial())
                        .withDisplayName(config.getFillItem().getDisplayName())
                        .withLore(config.getFillItem().getLore())
                        .withCustomModelData(config.getFillItem().getCustomModelData())
                        .whenClick(c -> ActionsFacade.executeSerializedActions(
                                this.getActionsFactory(),
                                this.getPlugin(),
                                config.getFillItem().getActions(),
                                view.getViewer()
                        ))
        );
        // Registers the component with this view; without this call the list is never rendered or
        // clicked.
        this.addComponent(view, component);
        return component;
    }

    @Override
    public void onRender(RenderViewContext context) {
        // super.onRender runs first, so the back item is drawn after the layout and components.
        super.onRender(context);
        String categoryFilter = context.getContainerView().getMetadataOrNull("modeCategoryFilter", String.class);
        // The back item exists only inside a category. At top level the bottom-row items are the
        // only way out.
        if (categoryFilter != null) {
            PlayerMode playerMode = context.getContainerView().getMetadata("playerMode", PlayerMode.class);
            ContainerItemsConfiguration.ItemConfiguration backItem = this.getConfiguration().getBackItem();
            VirtualItem.from(backItem.getMaterial())
                    .withSlots(backItem.getSlot())
                    .withDisplayName(backItem.getDisplayName())
                    .withLore(backItem.getLore())
                    .whenClick(click -> this.withData("playerMode", playerMode).open(click.getViewer()))
                    .render(context);
        }
    }

}
