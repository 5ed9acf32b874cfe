/*
 * Builds an editor screen for one team's spawn locations on a map, headed by an icon dyed in the
 * team's color. The layout keeps the caller's location list and a region; the nested paginated
 * list reads that list on every render. Left click edits an entry, shift-left teleports the viewer
 * to it, and any other click removes it. The add button creates a new entry. Edits and additions
 * run through a temporary EditableLocation limited to the region; its callback writes into the
 * shared list and reopens this layout, so the caller's list always holds the current spawns.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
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
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorMapWizardTeamLayout extends EditorFacade.EditorLayout {

    /**
     * Supplies the Bukkit color used to dye the team icon.
     */
    private final TeamColor color;
    /**
     * Fills the %team% placeholder in the screen title and in the info item's title.
     */
    private final String teamName;
    /**
     * The caller's list, changed in place. An entry's position in it is the number shown after
     * Location #, minus one.
     */
    private final List<Location> positions;
    /**
     * New and edited spawns are rejected unless RegionUtil.isInside reports them inside this
     * region.
     */
    private final Region universalRegion;

    public EditorMapWizardTeamLayout(EditorFacade.EditorLayout parent, TeamColor color, String teamName, List<Location> positions, Region universalRegion) {
        super(Translatable.key("editor.titles.maps.create.team", "%team%", teamName), parent);
        this.color = color;
        this.teamName = teamName;
        this.positions = positions;
        this.universalRegion = universalRegion;
        setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new DummyComponent(SlotCompound.from(3, 2), this.createData(
                ItemBuilder.of(this.getTeamIcon()),
                Translatable.key("editor.maps.set-up.team-info.title", "%team%", teamName),
                Translatable.key("editor.maps.set-up.team-info.description"))));

        // Unlike the free-for-all screen, this list uses default PagingData and a grid built from
        // slot 13 with sizes 1 and 4.
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    /**
     * Builds a fresh leather chestplate on each call, dyed with the team's Bukkit color and given
     * Constants.ITEM_FLAGS.
     */
    private ItemStack getTeamIcon() {
        ItemBuilder builder = ItemBuilder.of(Material.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);
        return builder.build();
    }

    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            super(slot, new PagingData(), viewContext -> {
                // Hands back the live list, so every redraw reflects edits made through the
                // callbacks below.
                return positions;
            });

            this.setOnItemRender((viewContext, index, display, item) -> {
                // Converts the zero-based index to the label number: index 2 is rendered as
                // Location #3.
                int position = index + 1;

                display.withItem(Material.ENDER_PEARL);
                display.withDisplayName("§a" + String.format("Location #%s", position));

                List<String> lore = new ArrayList<>();

                for(String line : EditorMapWizardTeamLayout.this.t(Translatable.key("editor.maps.template.location.description"))) {
                    lore.add("§7" + line);
                }

                lore.add("");
                lore.add("§fLocation: ");
                lore.add(String.format(" §fWorld: §7%s", item.getWorld().getName()));
                lore.add(String.format(" §fX axis: §7%s", item.getX()));
                lore.add(String.format(" §fY axis: §7%s", item.getY()));
                lore.add(String.format(" §fZ axis: §7%s", item.getZ()));
                lore.add(String.format(" §fYaw: §7%s", item.getYaw()));
                // Yaw and pitch are floats and are printed as they are stored, for example 90.0.
                lore.add(String.format(" §fPitch: §7%s", item.getPitch()));

                display.withLore(ClickActionsFacade.applyActions(EditorMapWizardTeamLayout.this,
                        lore,
                        getItemClickActions(item)));

                // Sends the click to the setOnItemClick handler, keeping the index captured during
                // this render.
                display.whenClick(click -> onItemClick(click, index, item));
            });

            this.setOnItemClick((viewContext, index, item) -> {
                // Checked before the plain left-click branch, since a shift-left click also counts
                // as a left click and would otherwise open the editor.
                if (viewContext.getClick().isShiftClick() && viewContext.isLeftClick()) {
                    Duels.getScheduler().teleport(viewContext.getViewer(), item);
                } else if (viewContext.isLeftClick()) {
                    // Temporary editor seeded with the clicked spawn. It has no slots and is used
                    // only to drive the edit.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, item);
                    temp.addValidator(location -> RegionUtil.isInside(universalRegion, location), Translatable.literal("§cThis location must be inside the universal region."));

                    temp.linkView(getContainerView(), "temp-spawn-location-component");
                    temp.setOnValueChange(location -> {
                        // Replaces the entry at the captured index, so the edited spawn keeps its
                        // number; reopening then redraws the layout with the new value.
                        EditorMapWizardTeamLayout.this.positions.set(index, LocationUtil.roundUpY(location));
                        EditorMapWizardTeamLayout.this.open(viewContext.getContainerView());
                    });

                    temp.onClick(viewContext);
                } else {
                    // Reached by every click that is not left or shift-left. Removal is by
                    // equality, so if two stored spawns are equal, the first one is removed.
                    EditorMapWizardTeamLayout.this.positions.remove(item);
                    // A view refresh is enough after removal, because the supplier reads the
                    // changed list on the next render.
                    viewContext.getContainerView().updateView();
                }
            });

            this.setAddItemSlot(VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aAdd Location")
                    .withLore(ClickActionsFacade.applyActions(EditorMapWizardTeamLayout.this,
                            Lists.newArrayList(EditorMapWizardTeamLayout.this.t(Translatable.key("editor.maps.template.add-location.description"))),
                            Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")))
                    ).whenClick(viewContext -> {
                        // No starting value is given because a new spawn is being created. The
                        // same region check and view key as the edit branch apply.
                        EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                        temp.addValidator(location -> RegionUtil.isInside(universalRegion, location), Translatable.literal("§cThis location must be inside the universal region."));

                        temp.linkView(getContainerView(), "temp-spawn-location-component");
                        temp.setOnValueChange(location -> {
                            // Adds the new spawn to the end of the list, so with two existing
                            // spawns it appears as Location #3.
                            EditorMapWizardTeamLayout.this.positions.add(LocationUtil.roundUpY(location));
                            EditorMapWizardTeamLayout.this.open(viewContext.getContainerView());
                        });

                        temp.onClick(viewContext);
                    }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Draws filler across all of the component's slots before super.onRender places the
            // entries over them, so only slots without entries keep the gray pane.
            VirtualItem.from(Material.GRAY_STAINED_GLASS_PANE)
                    .withDisplayName("§a")
                    .withSlots(getSlot())
                    .render(context);

            super.onRender(context);
        }

        /**
         * The three hints are identical for every entry and describe the click branches in
         * setOnItemClick.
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
