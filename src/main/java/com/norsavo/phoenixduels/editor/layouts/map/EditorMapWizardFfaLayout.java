/*
 * Builds an editor screen where a free-for-all map's spawn locations are listed, added, edited,
 * removed and visited. The layout keeps the caller's location list and a region. The nested
 * paginated list reads that same list on every render, so each change made here lands directly in
 * the caller's list. Adding and editing both go through a temporary EditableLocation that rejects
 * points outside the region, writes the result back into the list and reopens this layout so the
 * new state is drawn. Removal changes the list and refreshes the view in place.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;

public class EditorMapWizardFfaLayout extends EditorFacade.EditorLayout {

    /**
     * Held by reference from the caller and changed in place by set, add and remove. Its order is
     * the display order: index 0 is shown as Location #1.
     */
    private final List<Location> positions;
    /**
     * Every added or edited location must lie inside this region. Both editor validators check it
     * with RegionUtil.isInside.
     */
    private final Region universalRegion;

    public EditorMapWizardFfaLayout(EditorFacade.EditorLayout parent, List<Location> positions, Region universalRegion) {
        super(Translatable.key("editor.titles.maps.create.ffa"), parent);
        this.positions = positions;
        this.universalRegion = universalRegion;
        setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new DummyComponent(SlotCompound.from(5, 2), this.createData(
                ItemBuilder.of(Material.FIREWORK_ROCKET)
                        .addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.maps.template.ffa-position.title"),
                Translatable.key("editor.maps.template.ffa-position.description"))));

        // The spawn list fills a grid anchored at the raw slot that
        // InventoryUtil.getPositionRaw(2, 3) returns. onRender later pads that whole area with
        // filler panes.
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 3), 3, 7)));
    }

    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            super(slot, new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            SlotCompound.from(1, 4),
                            SlotCompound.from(9, 4)),
                    viewContext -> {
                        // Returns the live positions list rather than a snapshot, so any render
                        // after a set, add or remove shows the current entries without rebuilding
                        // this component.
                        return positions;
                    });

            this.setOnItemRender((viewContext, index, display, item) -> {
                // Indexes are zero-based but titles are one-based: index 0 is shown as Location #1
                // and index 4 as Location #5.
                int position = index + 1;

                display.withItem(Material.ENDER_PEARL);
                display.withDisplayName("§a" + String.format("Location #%s", position));

                List<String> lore = new ArrayList<>();

                for(String line : EditorMapWizardFfaLayout.this.t(Translatable.key("editor.maps.template.location.description"))) {
                    lore.add("§7" + line);
                }

                lore.add("");
                lore.add("§fLocation: ");
                // The world name and raw coordinates are printed with %s, so an X of 10.5 appears
                // as 10.5.
                lore.add(String.format(" §fWorld: §7%s", item.getWorld().getName()));
                lore.add(String.format(" §fX axis: §7%s", item.getX()));
                lore.add(String.format(" §fY axis: §7%s", item.getY()));
                lore.add(String.format(" §fZ axis: §7%s", item.getZ()));
                lore.add(String.format(" §fYaw: §7%s", item.getYaw()));
                lore.add(String.format(" §fPitch: §7%s", item.getPitch()));

                // The click hints appended to the lore come from getItemClickActions and have to
                // match the branches of the click handler below.
                display.withLore(ClickActionsFacade.applyActions(EditorMapWizardFfaLayout.this,
                        lore,
                        getItemClickActions(item)));

                // Passes the click on to the handler set by setOnItemClick, together with the
                // render-time index that the edit branch later uses in positions.set.
                display.whenClick(click -> onItemClick(click, index, item));
            });

            this.setOnItemClick((viewContext, index, item) -> {
                // Shift-left is tested first because a shift-left click also passes isLeftClick.
                // In the opposite order, shift-left would open the editor instead of teleporting
                // the viewer.
                if (viewContext.getClick().isShiftClick() && viewContext.isLeftClick()) {
                    Duels.getScheduler().teleport(viewContext.getViewer(), item);
                } else if (viewContext.isLeftClick()) {
                    // A temporary editor with no slots of its own, seeded with the clicked
                    // location. It exists only to run the edit flow.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, item);
                    temp.addValidator(location -> RegionUtil.isInside(universalRegion, location), Translatable.literal("§cThis location must be inside the universal region."));

                    // Attaches the temporary editor to this component's view under a fixed key,
                    // the same key the add flow uses.
                    temp.linkView(getContainerView(), "temp-ffa-location-component");
                    temp.setOnValueChange(location -> {
                        EditorMapWizardFfaLayout.this.positions.set(index, LocationUtil.roundUpY(location)); // Update the location at the specified index
                        EditorMapWizardFfaLayout.this.open(viewContext.getContainerView()); // Reopen the layout to reflect changes
                    });

                    // Starts the edit at once, as if the temporary component itself had been
                    // clicked.
                    temp.onClick(viewContext);
                } else {
                    // Any click that is neither left nor shift-left lands here. remove(Object)
                    // drops the first entry equal to the clicked location, so with two equal
                    // entries the earlier one goes. A refresh is enough here because the supplier
                    // re-reads the list.
                    EditorMapWizardFfaLayout.this.positions.remove(item);
                    viewContext.getContainerView().updateView();
                }
            });

            this.setAddItemSlot(VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aAdd Location")
                    .withLore(ClickActionsFacade.applyActions(EditorMapWizardFfaLayout.this,
                            Lists.newArrayList(EditorMapWizardFfaLayout.this.t(Translatable.key("editor.maps.template.add-location.description"))),
                            Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")))
                    ).whenClick(viewContext -> {
                        // Seeded with null because there is no existing value. The validator and
                        // the view key match the edit branch.
                        EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                        temp.addValidator(location -> RegionUtil.isInside(universalRegion, location), Translatable.literal("§cThis location must be inside the universal region."));

                        temp.linkView(getContainerView(), "temp-ffa-location-component");
                        temp.setOnValueChange(location -> {
                            // Appended at the end: with three entries, the new one becomes index 3
                            // and is shown as Location #4.
                            EditorMapWizardFfaLayout.this.positions.add(LocationUtil.roundUpY(location));
                            EditorMapWizardFfaLayout.this.open(viewContext.getContainerView());
                        });

                        temp.onClick(viewContext);
                    }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Filler panes cover the whole component area first. super.onRender then draws the
            // entries and controls over them, so the panes stay visible only in unused slots.
            VirtualItem.from(Material.GRAY_STAINED_GLASS_PANE)
                    .withDisplayName("§a")
                    .withSlots(getSlot())
                    .render(context);

            super.onRender(context);
        }

        /**
         * Returns the same three hints for every entry, one for each branch of the click handler:
         * left edits, right removes, shift-left teleports.
         */
        private List<ClickAction> getItemClickActions(Location location) {
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"),
                    ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"),
                    ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location")
            );
        }
    }

}
