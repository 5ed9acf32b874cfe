/*
 * Kit list editor: it pages through every kit from the kits manager and offers a reordering toggle
 * and an add slot that opens an editor for a new default kit. The LITE edition is limited to 5
 * kits. The list component is cached in view metadata under "kits-list", so its reordering flag
 * and selection persist across onPrepare calls. The boolean toggle writes into that component. In
 * reordering mode two clicks swap two kits' sort orders; otherwise a click opens that kit's editor
 * with this layout as parent.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.kit.EditorKitLayout;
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
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.KitsManager;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorKitsLayout extends EditorFacade.EditorLayout {

    public EditorKitsLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Kits", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Reusing the cached component keeps its state, which is why the toggle below is seeded
        // from kitsList.isReordering().
        KitsListComponent kitsList = view.computeMetadataIfAbsent("kits-list", KitsListComponent::new);
        addComponent(view, kitsList);

        addComponent(view, new EditableBoolean(
                SlotCompound.from(2, 6),
                createData(Material.REPEATER, Translatable.literal("§aReordering"), Translatable.literal(Lists.newArrayList(
                        "§7By clicking here you can sort",
                        "§7the kits in the order you want."
                ))),
                label("enabled"),
                kitsList.isReordering()
        ).setOnValueChange(kitsList::setReordering)
                .setFixedPosition(true));
    }

    private class KitsListComponent extends SimplePaginatedList<Kit> {

        @Getter
        private boolean reordering;
        @Getter
        private Kit currentSelection;

        public void setReordering(boolean value) {
            this.reordering = value;
            // Switching reordering off drops a half-made selection, so the next reorder starts
            // from scratch.
            if (!value) currentSelection = null;
        }

        public KitsListComponent() {
            // Every kit from the kits manager is listed, paged with arrows at columns 1 and 9 of
            // row 3.
            super(SlotCompound.fromGrid(10, 3, 7), new PagingData(
                    PaginationSettings.ItemsAlign.LEFT,
                    InventoryUtil.getPositionRaw(1, 3),
                    InventoryUtil.getPositionRaw(9, 3)
            ), view -> Duels.getKitsManager().getKits());

            setOnItemRender((context, index, display, kit) -> {
                // The pending swap source is drawn as a yellow pane until the second click.
                if (kit.equals(currentSelection)) {
                    display.withMaterial(Material.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("§eSelected");
                } else {
                    display.withItem(kit.getDisplayIcon())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§a%s §7(Id: %s)", kit.getDisplayName(), kit.getIdentifier()))
                            .withLore(LoreBuilder.builder(EditorKitsLayout.this)
                                    .description(
                                            "§7By clicking here you will be",
                                            "§7able to configure this kit."
                                    )
                                    .actions(ClickAction.NAVIGATE)
                                    .build());
                }
            });

            setAddItemSlot(ctx -> {
                // The edition and the kit count are read when the slot renders, and they drive the
                // glow, the title and the lore lines.
                boolean lite = Duels.getEdition() == Edition.LITE;
                int kitCount = Duels.getKitsManager().countKits();
                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withGlow(lite && kitCount >= 5)
                        .withDisplayName(lite && kitCount >= 5
                                ? PremiumTeasers.lockedTitle("§aAdd Kit")
                                : "§aAdd Kit" + (lite ? " §8(" + kitCount + "/" + 5 + ")" : ""))
                        .withLore(LoreBuilder.builder(EditorKitsLayout.this)
                                .description(
                                        "§7By clicking here you will be",
                                        "§7able to create a kit."
                                )
                                .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create kit"))
                                .warning(() -> lite && kitCount < 5,
                                        Translatable.key("plans.limit.kits", "%limit%", 5))
                                .error(() -> lite && kitCount >= 5,
                                        PremiumTeasers.upgradeLine())
                                .error(() -> lite && kitCount >= 5,
                                        PremiumTeasers.lore())
                                .build())
                        .whenClick(context -> {
                            if (reordering) return;
                            // The count is checked again at click time rather than reusing the
                            // rendered value, so LITE users at the limit get the upgrade prompt.
                            if (lite && Duels.getKitsManager().countKits() >= 5) {
                                PremiumTeasers.open(context.getViewer(), "unlimited-kits");
                                return;
                            }
                            Player player = context.getViewer();
                            try {
                                // The new default kit goes to a kit editor whose parent is this
                                // layout.
                                Kit temp = Kit.buildDefault(Duels.getKitsManager(), null);
                                EditorFacade.EditorLayout layout = new EditorKitLayout(temp, EditorKitsLayout.this);
                                layout.open(player);
                            } catch (Exception e) {
                                // Any failure while creating or opening the kit is reported to the
                                // player.
                                Translations.error(player, e);
                            }
                        });
            });
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, Kit kit) {
            Player player = context.getViewer();
            try {
                if (reordering) {
                    // The first click only records the selection and redraws, which shows the
                    // yellow marker.
                    if (currentSelection == null) {
                        currentSelection = kit;
                        context.getContainerView().updateView();
                    } else {
                        Kit selectedKit = currentSelection;
                        // The selection is cleared before the swap, so it is already reset if
                        // saving throws.
                        currentSelection = null;
                        // Clicking the selected kit again just cancels the selection.
                        if (!selectedKit.equals(kit)) {
                            // Normalisation runs before the orders are read, so the values swapped
                            // are the ones it leaves.
                            getKitsManager().normalizeKitsOrder();
                            int firstOrder = selectedKit.getSortOrder();
                            int secondOrder = kit.getSortOrder();
                            // If kit A has order 2 and kit B has order 5, A becomes 5 and B
                            // becomes 2. Both kits are saved before reorderKits runs.
                            selectedKit.setSortOrder(secondOrder);
                            kit.setSortOrder(firstOrder);
                            getKitsManager().saveKit(selectedKit);
                            getKitsManager().saveKit(kit);
                            getKitsManager().reorderKits();
                        }
                        context.getContainerView().updateView();
                    }
                } else {
                    // Outside reordering mode, a click opens this kit's editor with this layout as
                    // its parent.
                    EditorFacade.EditorLayout layout = new EditorKitLayout(kit, EditorKitsLayout.this);
                    layout.open(player);
                }
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }

        @Override
        public VirtualItem onPrepareAddItem(RenderViewContext context) {
            // The add slot renders as air during reordering, so it cannot be clicked mid-swap.
            if (reordering) return VirtualItem.air();
            return super.onPrepareAddItem(context);
        }
    }

    private KitsManager getKitsManager() {
        return Duels.getKitsManager();
    }
}
