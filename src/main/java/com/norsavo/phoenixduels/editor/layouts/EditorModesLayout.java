/*
 * Builds the editor screen that lists every registered mode and mode category as a paginated grid,
 * with two fixed toggles that switch the list between normal navigation, reordering and grouping.
 * The inner list component holds the reordering and grouping flags plus a pending first pick, and
 * each click is routed by those flags. A normal click opens a mode or category editor. A reorder
 * pair swaps two modes' sort orders, and a grouping pair builds or extends a category. The add
 * tile creates a default mode and opens its editor, subject to the Lite edition's mode limit.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorArenaModeLayout;
import com.norsavo.phoenixduels.editor.layouts.mode.EditorModeCategoryLayout;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.modes.ModeCategory;
import com.norsavo.phoenixduels.managers.modes.ModeSelectionEntry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorModesLayout extends EditorFacade.EditorLayout {
    public EditorModesLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Modes", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The list is cached in the view metadata under "modes-list", so its flags and pending
        // selection survive a later prepare of the same view; the toggles below read their start
        // value from it and write back through its setters.
        ModesListComponent modesList = view.computeMetadataIfAbsent("modes-list", ModesListComponent::new);
        addComponent(view, modesList);
        // Reordering toggle: turning it on through setReordering also switches grouping off, so
        // the two toggles never both act on clicks.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 6),
                createData(
                        Material.REPEATER,
                        Translatable.literal("§aReordering"),
                        Translatable.literal(Lists.newArrayList(
                                "§7By clicking here you can sort",
                                "§7the modes in the order you want."
                        ))
                ),
                label("enabled"),
                modesList.isReordering()
        ).setOnValueChange(modesList::setReordering).setFixedPosition(true));

        // Grouping toggle
        boolean groupingLocked = Duels.getEdition() != Edition.PREMIUM;
        // Outside the Premium edition this toggle starts off even if the list's grouping flag is
        // set, and it is then locked behind a premium teaser.
        EditableBoolean groupingToggle = new EditableBoolean(SlotCompound.from(3, 6),
                createData(
                        Material.CHEST,
                        Translatable.key("editor.modes.grouping.title"),
                        Translatable.key("editor.modes.grouping.description")
                ),
                label("enabled"),
                !groupingLocked && modesList.isGrouping()
        );
        // Both setters clear currentSelection, so a pick half made in one mode is never paired
        // with a click made in the other.
        groupingToggle.setOnValueChange(modesList::setGrouping);
        groupingToggle.setFixedPosition(true);
        if (groupingLocked) {
            groupingToggle.setLocked(__ -> true);
            PremiumTeasers.tease(groupingToggle, "mode-grouping");
        }
        addComponent(view, groupingToggle);
    }

    private ModesManager getModesManager() {
        return Duels.getModesManager();
    }

    /**
     * Lombok generates isReordering, isGrouping and getCurrentSelection. The setters below keep
     * the two flags exclusive: switching one on switches the other off, while switching one off
     * leaves the other unchanged.
     */
    @Getter
    private class ModesListComponent extends SimplePaginatedList<ModeSelectionEntry> {
        private boolean reordering;
        private boolean grouping;
        /**
         * First entry of a two-click reorder or grouping action; null means no pick is pending.
         */
        private ModeSelectionEntry currentSelection;

        public void setReordering(boolean value) {
            this.reordering = value;
            this.currentSelection = null;
            if (value) this.grouping = false;
        }

        public void setGrouping(boolean value) {
            this.grouping = value;
            this.currentSelection = null;
            if (value) this.reordering = false;
        }

        public ModesListComponent() {
            // Entries come from buildSelectionEntries over the registered modes, passed by the
            // list's supplier, with the page controls at positions (1, 3) and (9, 3).
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                    view -> getModesManager().buildSelectionEntries(getModesManager().getRegisteredModes(), false)
            );

            this.setOnItemRender((context, index, display, value) -> {
                // The pending pick is checked first, so it renders as a yellow pane instead of its
                // normal mode or category tile, showing which entry the next click pairs with.
                if (value.equals(this.currentSelection)) {
                    display.withMaterial(Material.YELLOW_STAINED_GLASS_PANE);
                    display.withDisplayName("§eSelected");
                } else if (value.isCategory()) {
                    ModeCategory category = value.getCategory();
                    display.withItem(category.getDisplay());
                    display.withFlag(Constants.ITEM_FLAGS);
                    // Example: a category with identifier "ranked" is titled with its display
                    // item's name followed by "(Id: ranked)", and its lore counts the mode
                    // identifiers it holds.
                    display.withDisplayName(String.format("§b%s §7(Id: %s)",
                            ItemBuilder.of(category.getDisplay()).getDisplayName(),
                            category.getIdentifier()));
                    display.withLore(LoreBuilder.builder(EditorModesLayout.this)
                            .description(Translatable.key("editor.modes.category.tile-description"))
                            .attribute(Translatable.literal("Modes"), category.getModeIdentifiers().size())
                            .actions(ClickAction.NAVIGATE)
                            .build());
                } else {
                    Mode mode = value.getMode();
                    display.withItem(mode.getDisplayIcon());
                    display.withDisplayName(String.format("§a%s §7(Id: %s)", mode.getDisplayName(), mode.getIdentifier()));
                    display.withLore(LoreBuilder.builder(EditorModesLayout.this)
                            .description("§7By clicking here you will be", "§7able to configure this arena mode.")
                            .attribute(Translatable.literal("Maps Linked"), MatchFacade.countArenasForMode(mode))
                            .actions(ClickAction.NAVIGATE)
                            .build());
                }
            });

            // On Lite with 3 modes the tile reads "Add Mode (3/5)" and carries the limit warning;
            // at 5 or more it glows, gets the locked title and shows the upgrade error lines
            // instead of the warning.
            this.setAddItemSlot(ctx -> {
                boolean lite = Duels.getEdition() == Edition.LITE;
                int modeCount = Duels.getModesManager().countModes();
                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withGlow(lite && modeCount >= 5)
                        .withDisplayName(lite && modeCount >= 5 ? PremiumTeasers.lockedTitle("§aAdd Mode") : "§aAdd Mode" + (lite ? " §8(" + modeCount + "/5)" : ""))
                        .withLore(LoreBuilder.builder(EditorModesLayout.this)
                                .description("§7By clicking here you will be", "§7able to create an arena mode.")
                                .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create mode"))
                                .warning(() -> lite && modeCount < 5, Translatable.key("plans.limit.modes", "%limit%", 5))
                                .error(() -> lite && modeCount >= 5, PremiumTeasers.upgradeLine())
                                .error(() -> lite && modeCount >= 5, PremiumTeasers.lore())
                                .build())
                        .whenClick(context -> {
                            // The limit is checked again at click time through isAtLiteModeLimit
                            // rather than the modeCount read when the tile was rendered.
                            if (Duels.getModesManager().isAtLiteModeLimit()) {
                                PremiumTeasers.open(context.getViewer(), "unlimited-modes");
                                return;
                            }

                            Player player = context.getViewer();
                            try {
                                // A default mode is built and handed straight to the mode editor,
                                // with this layout as parent; any failure is reported to the
                                // player through Translations.error.
                                Mode temp = ModeFacade.buildDefault(Duels.getModesManager(), null);
                                EditorFacade.EditorLayout layout = new EditorArenaModeLayout(temp, EditorModesLayout.this);
                                layout.open(player);
                            } catch (Exception e) {
                                Translations.error(player, e);
                            }
                        });
            });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ModeSelectionEntry value) {
            Player player = context.getViewer();
            try {
                // Reordering and grouping are checked before navigation, so while either is on,
                // clicking a tile never opens an editor.
                if (this.reordering) {
                    this.handleReorderClick(context, value);
                } else if (this.grouping) {
                    this.handleGroupingClick(context, value);
                } else if (value.isCategory()) {
                    EditorFacade.EditorLayout layout = new EditorModeCategoryLayout(value.getCategory(), EditorModesLayout.this);
                    layout.open(player);
                } else {
                    EditorFacade.EditorLayout layout = new EditorArenaModeLayout(value.getMode(), EditorModesLayout.this);
                    layout.open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }

        private void handleReorderClick(ClickViewContext context, ModeSelectionEntry value) throws Exception {
            // Categories cannot be reordered here; clicking one is ignored and leaves any pending
            // pick in place.
            if (value.isCategory()) {
                return;
            }

            if (this.currentSelection == null) {
                this.currentSelection = value;
                context.getContainerView().updateView();
            } else {
                // The pending pick is always a mode, since category clicks return above before
                // they can be stored.
                Mode mode = this.currentSelection.getMode();
                this.currentSelection = null;

                Mode mode2 = value.getMode();
                // Clicking the same mode twice only clears the pick.
                if (!mode.equals(mode2)) {
                    // Sort orders are normalized before the swap. Each mode is then saved, and the
                    // set is reordered so the list shows the new order. Example: A at 2 and B at 5
                    // end with A at 5 and B at 2.
                    getModesManager().getModesSet().normalize();

                    int m1SortOrder = mode.getSortOrder();
                    int m2SortOrder = mode2.getSortOrder();

                    mode.setSortOrder(m2SortOrder);
                    mode2.setSortOrder(m1SortOrder);

                    for (Mode m : getModesManager().getModes()) {
                        getModesManager().saveMode(m);
                    }

                    getModesManager().getModesSet().reorder();
                }

                context.getContainerView().updateView();
            }
        }

        private void handleGroupingClick(ClickViewContext context, ModeSelectionEntry value) throws Exception {
            if (this.currentSelection == null) {
                this.currentSelection = value;
                context.getContainerView().updateView();
                return;
            }

            // The pick is cleared before any check, so a rejected pair also leaves nothing
            // pending.
            ModeSelectionEntry first = this.currentSelection;
            this.currentSelection = null;

            if (first.equals(value)) {
                context.getContainerView().updateView();
                return;
            }

            Player player = context.getViewer();
            // Accepted pairs are two modes, which form a new category, or a mode and a category,
            // which adds the mode to it; two categories are refused.
            if (first.isCategory() && value.isCategory()) {
                player.sendMessage("§cYou cannot merge two categories together.");
                context.getContainerView().updateView();
                return;
            }

            if (!first.isCategory() && !value.isCategory()) {
                // A mode may sit in at most one category; if either mode already has one, nothing
                // is created.
                if (getModesManager().getCategoryContaining(first.getMode().getIdentifier()) != null
                        || getModesManager().getCategoryContaining(value.getMode().getIdentifier()) != null) {
                    player.sendMessage("§cThat mode already belongs to a category.");
                } else {
                    ModeCategory category = ModeCategory.empty();
                    category.getModeIdentifiers().add(first.getMode().getIdentifier());
                    category.getModeIdentifiers().add(value.getMode().getIdentifier());
                    // A new category goes through registerModeCategory, while an existing one
                    // below is changed in place and saved with saveModeCategories.
                    getModesManager().registerModeCategory(category);
                }
            } else {
                // The category can be picked first or second; the ternaries take the category from
                // whichever entry is one and the mode from the other.
                ModeCategory category = first.isCategory() ? first.getCategory() : value.getCategory();
                Mode mode = first.isCategory() ? value.getMode() : first.getMode();

                if (getModesManager().getCategoryContaining(mode.getIdentifier()) != null) {
                    player.sendMessage("§cThat mode already belongs to a category.");
                } else {
                    category.getModeIdentifiers().add(mode.getIdentifier());
                    getModesManager().saveModeCategories();
                }
            }

            context.getContainerView().updateView();
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // While reordering or grouping, the add tile is replaced by air so that creating a
            // mode cannot break into a pending pick.
            if (this.reordering || this.grouping) {
                return VirtualItem.air();
            }
            return super.onPrepareAddItem(context);
        }
    }
}
