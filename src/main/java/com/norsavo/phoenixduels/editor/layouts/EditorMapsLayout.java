/*
 * Shows every registered map in a paginated grid where a click either opens that map's editor or,
 * in reordering mode, swaps the sort order of two picked maps. MapsListComponent holds the
 * reordering flag and the first map picked. It is stored in the view's metadata under "maps-list",
 * so this state survives each onPrepare rebuild. A repeater toggle drives setReordering. While
 * reordering, the add slot is replaced by air; otherwise it creates a default map and opens its
 * editor, subject to a map cap on the lite edition.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.map.EditorMapLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapsLayout extends EditorFacade.EditorLayout {
    /**
     * currentSelection is non-null only between the first and second click of a reordering swap.
     */
    private class MapsListComponent extends SimplePaginatedList<Map> {
        @Getter
        private boolean reordering;
        @Getter
        private Map currentSelection;

        /**
         * Switching reordering off also drops a half-made selection, so turning it back on starts
         * with nothing picked.
         */
        private void setReordering(boolean value) {
            reordering = value;
            if (!value)
                currentSelection = null;
        }

        public MapsListComponent() {
            // The item source is a supplier that asks the maps manager for its registered maps,
            // rather than a list captured when the component is built.
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 3),
                            SlotCompound.from(9, 3)),
                    view -> Duels.getMapsManager().getRegisteredMaps()
            );

            setOnItemRender((context, index, display, map) -> {
                // The first pick is drawn as a yellow pane in place of its icon, marking which map
                // the next click will swap with.
                if (map.equals(currentSelection)) {
                    display.withMaterial(Material.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName("§eSelected");
                } else {
                    display.withItem(map.getDisplayIcon())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§a%s §7(Id: %s)", map.getDisplayName(), map.getIdentifier()))
                            .withLore(ClickActionsFacade.applyActions(
                                    EditorMapsLayout.this,
                                    Lists.newArrayList(
                                            "§7By clicking here you will be",
                                            "§7able to configure this map."),
                                    ClickAction.NAVIGATE));
                }
            }).setOnItemClick((context, index, map) -> {
                Player player = context.getViewer();

                try {
                    // Reordering takes two clicks. The first stores the map and redraws. The
                    // second clears the selection, swaps only if it hit a different map, and
                    // redraws, so clicking the same map twice simply cancels.
                    if (reordering) {
                        if (currentSelection == null) {
                            currentSelection = map;
                            context.getContainerView().updateView();
                        } else {
                            Map selectedMap = currentSelection;
                            currentSelection = null;
                            if (!selectedMap.equals(map)) {
                                MapsManager mapsManager = Duels.getMapsManager();
                                // Sort orders are read only after normalize() has run on the map
                                // set.
                                mapsManager.getMapsSet().normalize();

                                // Swap the sort order of the two picked maps
                                int firstOrder = selectedMap.getSortOrder();
                                int secondOrder = map.getSortOrder();

                                // Example: if the selected map had order 2 and the clicked map 5,
                                // the selected map now holds 5 and the clicked one 2.
                                selectedMap.setSortOrder(secondOrder);
                                map.setSortOrder(firstOrder);

                                // Every map is saved, not just the two swapped, and reorder() then
                                // runs on the set so the list follows the new values.
                                for (Map savedMap : mapsManager.getMaps()) {
                                    mapsManager.saveMap(savedMap);
                                }
                                mapsManager.getMapsSet().reorder();
                            }
                            context.getContainerView().updateView();
                        }
                    } else {
                        // Outside reordering mode, a click opens this map's editor with the list
                        // layout as its parent.
                        EditorFacade.EditorLayout layout = new EditorMapLayout(map, EditorMapsLayout.this);
                        layout.open(player);
                    }
                } catch (Exception e) {
                    Translations.error(player, e);
                }
            }).setAddItemSlot(ctx -> {
                // While reordering, returning air hides the add control entirely.
                if (reordering) return VirtualItem.air();
                // The edition, count and cap are captured when the slot renders. For example, on
                // lite with a cap of 3 and 2 maps, the slot shows "Add Map (2/3)" with the limit
                // warning. At 3 maps it glows, shows the locked title and adds the upgrade error
                // lines.
                boolean lite = Duels.getEdition() == Edition.LITE;
                int mapCount = Duels.getMapsManager().countMaps();
                int liteLimit = MapsManager.liteMaxMaps();
                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withGlow(lite && mapCount >= liteLimit)
                        .withDisplayName(lite && mapCount >= liteLimit
                                ? PremiumTeasers.lockedTitle("§aAdd Map")
                                : "§aAdd Map" + (lite ? " §8(" + mapCount + "/" + liteLimit + ")" : ""))
                        .withLore(LoreBuilder.builder(EditorMapsLayout.this)
                                .description("§7By clicking here you will be", "§7able to create a map.")
                                .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create map"))
                                .warning(() -> lite && mapCount < liteLimit,
                                        Translatable.key("plans.limit.maps", "%limit%", liteLimit))
                                .warning(() -> lite && mapCount >= liteLimit && ServerLinks.showHint(),
                                        ServerLinks.limitLore())
                                .error(() -> lite && mapCount >= liteLimit, PremiumTeasers.upgradeLine())
                                .error(() -> lite && mapCount >= liteLimit, PremiumTeasers.lore())
                                .build())
                        .whenClick(context -> {
                            // The click re-checks the cap through the manager instead of reusing
                            // the render-time counts, so it is judged at click time. At the cap it
                            // shows the limit hint and the upgrade view, and it creates nothing.
                            if (Duels.getMapsManager().isAtLiteMapLimit()) {
                                ServerLinks.sendLimitHint(context.getViewer());
                                PremiumTeasers.open(context.getViewer(), "unlimited-maps");
                                return;
                            }
                            Player player = context.getViewer();
                            try {
                                // The new map starts from Map.buildDefault and is handed to
                                // EditorMapLayout with this layout as parent.
                                Map temp = Map.buildDefault(PhoenixDuels.getLegacyInstance(), null);
                                EditorFacade.EditorLayout layout = new EditorMapLayout(temp, EditorMapsLayout.this);
                                layout.open(player);
                            } catch (Exception e) {
                                Translations.error(player, e);
                            }
                        });
            });
        }
    }


    public EditorMapsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.title"),
                parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The same component instance is returned for this view on every prepare, which keeps the
        // reordering flag and the pending selection across redraws.
        MapsListComponent mapsList = view.computeMetadataIfAbsent("maps-list", MapsListComponent::new);
        addComponent(view, mapsList);

        // The toggle starts from the list's current flag, so a rebuilt view shows the mode that is
        // actually active.
        EditableBoolean eb = new EditableBoolean(SlotCompound.from(2, 6),
                createData(Material.REPEATER,
                        Translatable.literal("§aReordering"),
                        Translatable.literal(Lists.newArrayList("§7By clicking here you can sort",
                                "§7the maps in the order you want."))),
                label("enabled"),
                mapsList.isReordering());
        // Each toggle change goes straight to setReordering, which clears the selection when the
        // value becomes false.
        addComponent(view, eb.setOnValueChange(mapsList::setReordering)
                .setFixedPosition(true));
    }

}
