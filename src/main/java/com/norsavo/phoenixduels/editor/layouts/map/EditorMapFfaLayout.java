/*
 * Lets an editor view, add, edit, remove and teleport to an arena's free-for-all spawn locations
 * in a paginated inventory list. The list reads straight from the arena's free-for-all location
 * list, and every click handler changes that same list in place. Each change then calls save,
 * which turns every location into an offset from the arena instance's reference point, writes
 * those offsets into the parent map's template, invalidates the map pool and saves the map. Edits
 * and additions go through a short-lived EditableLocation that only accepts positions inside the
 * arena's universal region.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapFfaLayout extends EditorFacade.EditorLayout {

    /**
     * The live arena whose free-for-all list is both shown and changed; save copies it into the
     * parent map's template.
     */
    private final PhysicalArena arena;

    public EditorMapFfaLayout(PhysicalArena arena, Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.ffa", "%map%", map.getIdentifier()), parent);
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(10, 3, 7)));
    }

    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            // The supplier reads arena.getFreeForAllLocations() again on each call, so an add,
            // edit or removal on that list shows up on the next render without rebuilding the
            // component.
            super(slot, new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1,3), SlotCompound.from(9,3)), (v) -> arena.getFreeForAllLocations());
            setOnItemRender((context, index, display, location) -> {
                // Index is zero-based and the label is one-based, so index 0 shows "Location #1".
                int position = index + 1;
                display.withItem(Material.ENDER_PEARL);
                display.withDisplayName("§a" + String.format("Location #%s", position));
                List<String> lore = new ArrayList<>();
                for (String line : t(Translatable.key("editor.maps.template.location.description")))
                    lore.add("§7" + line);
                lore.add("");
                lore.add("§fLocation: ");
                lore.add(String.format(" §fWorld: §7%s", location.getWorld().getName()));
                lore.add(String.format(" §fX axis: §7%s", location.getX()));
                lore.add(String.format(" §fY axis: §7%s", location.getY()));
                lore.add(String.format(" §fZ axis: §7%s", location.getZ()));
                lore.add(String.format(" §fYaw: §7%s", location.getYaw()));
                lore.add(String.format(" §fPitch: §7%s", location.getPitch()));
                // applyActions appends the hints from getItemClickActions to the lore, so what the
                // item says matches the click handler below.
                display.withLore(ClickActionsFacade.applyActions(EditorMapFfaLayout.this, lore, getItemClickActions(location)));
                // Sends the click to onItemClick with this entry's index and location, which
                // reaches the handler set in setOnItemClick.
                display.whenClick(click -> onItemClick(click, index, location));
            });

            setOnItemClick((context, index, location) -> {
                // Shift-left is tested before plain left, so if isLeftClick also holds for shift
                // clicks, shift-left teleports instead of opening the editor.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    Duels.getScheduler().teleport(context.getViewer(), location);
                } else if (context.isLeftClick()) {
                    // A temporary editor seeded with the clicked location; it is never added as a
                    // component, only linked to the view and clicked at once.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, location);
                    temp.addValidator((candidate) -> RegionUtil.isInside(arena.getUniversalRegion(), candidate), Translatable.literal("§cThis location must be inside the universal region."));
                    temp.linkView(this.getContainerView(), "temp-ffa-location-component");
                    temp.setOnValueChange((value) -> {
                        // set(index, …) relies on the entry still sitting at the index captured
                        // when the item was clicked; the Y value is passed through
                        // LocationUtil.roundUpY before it is stored.
                        arena.getFreeForAllLocations().set(index, LocationUtil.roundUpY(value));
                        open(context.getViewer());
                        save(context.getContainerView());
                    });
                    temp.onClick(context);
                } else {
                    // List.remove(Object) drops the first equal element, so with two equal
                    // locations the earlier one goes, not necessarily the clicked one; every click
                    // that is not left or shift-left lands here.
                    arena.getFreeForAllLocations().remove(location);
                    // Redraws the current view in place instead of reopening it, as the edit paths
                    // do.
                    context.getContainerView().updateView();
                    save(context.getContainerView());
                }
            });

            this.setAddItemSlot(VirtualItem.from(Material.LIME_STAINED_GLASS_PANE).withDisplayName("§aAdd Location").withLore(ClickActionsFacade.applyActions(EditorMapFfaLayout.this, Lists.newArrayList(t(Translatable.key("editor.maps.template.add-location.description"))), Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")
            ))).whenClick(context -> {
                // Starts with no value, because the location does not exist yet.
                EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                temp.addValidator((location) -> RegionUtil.isInside(arena.getUniversalRegion(), location), Translatable.literal("§cThis location must be inside the universal region."));
                temp.linkView(this.getContainerView(), "temp-ffa-location-component");
                temp.setOnValueChange((value) -> {
                    // Appends at the end, so the new entry becomes the last and highest-numbered
                    // item.
                    arena.getFreeForAllLocations().add(LocationUtil.roundUpY(value));
                    open(context.getViewer());
                    save(context.getContainerView());
                });
                temp.onClick(context);
            }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Fills every slot of the component with gray panes first; super.onRender then draws
            // entries over them, so slots without an entry keep the filler.
            VirtualItem.from(Material.GRAY_STAINED_GLASS_PANE).withDisplayName("§a").withSlots(getSlot()).render(context);
            super.onRender(context);
        }

        /**
         * Returns the same three hints for every entry, whatever the location.
         */
        private List<ClickAction> getItemClickActions(Location location) {
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"),
                    ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"),
                    ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location")
            );
        }
    }

    /**
     * Rebuilds the whole position list on every call. With reference (100, 64, 200) and location
     * (105, 65, 190), the stored vector is (5, 1, -10). Any exception stops the rest of the method
     * and is reported to the viewer through Translations.error.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            Map parent = arena.getParent();
            MapTemplate template = parent.getTemplate();
            List<MapTemplate.DirectionalVector> positions = new ArrayList<>();

            for (Location location : arena.getFreeForAllLocations())
                positions.add(MapTemplate.DirectionalVector.from(location.clone().subtract(arena.getInstance().getReference().toLocation())));

            template.setFreeForAllPositions(positions);
            // The pool is invalidated before saving, so maps made from this template later pick up
            // the new positions.
            manager.getMapPool(parent).invalidate();
            manager.saveMap(parent);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
