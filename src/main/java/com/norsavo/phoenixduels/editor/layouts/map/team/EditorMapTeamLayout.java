/*
 * Edits one team of a physical arena: its color and its list of spawn locations. The layout holds
 * the arena, the team's index in the parent map and the team object, and its two inner components
 * change that team in place. Each change calls save, which copies the color into the map's team
 * color list at teamIndex. It also turns each spawn location into a vector relative to the arena
 * instance's reference point and writes those vectors into the template team at the same index.
 * Last it invalidates the map's pool and saves the map, and any failure is reported to the viewer
 * instead of thrown.
 */
package com.norsavo.phoenixduels.editor.layouts.map.team;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The components are inner classes, so they reach team, arena and save through the enclosing
 * layout.
 */
public class EditorMapTeamLayout extends EditorFacade.EditorLayout {
    private final PhysicalArena arena;
    /**
     * Must match this team's position in both the map's team color list and the template's team
     * list, since save writes to both at this index.
     */
    private int teamIndex;
    private ArenaTeam team;

    /**
     * Steps from current by step with wrap-around and tests at most size candidates, returning the
     * first that passes, or -1 if none do or size is not positive. current itself is tried last.
     * Example: current 3, step 1, size 4, only index 3 free: tries 0, 1, 2, then 3 and returns 3.
     */
    public static int nextAvailableIndex(int current, int step, int size, IntPredicate available) {
        if (size <= 0) return -1;
        int index = current;
        for (int attempt = 0; attempt < size; attempt++) {
            // floorMod keeps the index in 0..size-1 for a negative step. With current 0, step -1
            // and size 4 it gives 3, where % would give -1.
            index = Math.floorMod(index + step, size);
            if (available.test(index)) return index;
        }
        return -1;
    }

    /**
     * map is used only to fill %map% in the title. Saving goes through arena.getParent() instead.
     */
    public EditorMapTeamLayout(PhysicalArena arena, int teamIndex, ArenaTeam team, Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.teams", "%map%", map.getIdentifier()), parent);
        this.arena = arena;
        this.teamIndex = teamIndex;
        this.team = team;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new ColorComponent(
                createData(2, 2, Material.LEATHER_CHESTPLATE, Translatable.key("editor.maps.template.team.title"), Translatable.key("editor.maps.template.team.description"))
        ).setOnOptionChange(color -> {
            // A new color is written to the team and saved at once.
            team.setColor(color);
            save(view);
        }));
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    /**
     * Cycles through TeamColor.colors(), starting at the team's current color.
     */
    public class ColorComponent extends EditableListOption<TeamColor> {
        public ColorComponent(ComponentData data) {
            super(new SlotCompound(data.getSlot()), data, TeamColor.colors(), team.getColor());
            this.setItemFormatter(color -> Translatable.literal(color.getName()));
            this.setClickAction(
                    new ClickAction(
                            ClickAction.ClickType.LEFT_AND_RIGHT,
                            EditorMapTeamLayout.this.label("switch-color")
                    ),
                    (context) -> {
                        // Left click moves forward through the colors and right click moves back.
                        int inc = context.isLeftClick() ? 1 : -1;
                        // Colors already in the map's team color list are skipped. If every color
                        // is taken, the viewer gets an error and the value stays as it was.
                        int newIndex = EditorMapTeamLayout.nextAvailableIndex(
                                this.getValue().get(), inc, this.options.size(), index -> isOptionAvailable(this.options.get(index)));
                        if (newIndex == -1) {
                            context.getViewer().sendMessage(EditorMapTeamLayout.this.t("editor.errors.no-team-color-available"));
                            return;
                        }
                        setValue(newIndex);
                        context.getContainerView().updateView();
                    }
            );
        }

        @Override
        public void onRender(RenderViewContext context) {
            VirtualItem item = new VirtualItem();
            item.withItem(getIcon(this.getCurrentOption()));
            // t returns the title as lines, and only the first is used as the name.
            item.withDisplayName("§a" + EditorMapTeamLayout.this.t(getData().getTitle())[0]);
            List<String> lore = new ArrayList<>();
            for (String line : EditorMapTeamLayout.this.t(getData().getDescription())) {
                lore.add("§7" + line);
            }
            lore.add("");
            // i tracks each option's position, so the selected entry is matched by index and not
            // by color.
            int i = 0;
            for (TeamColor target : this.options) {
                // The selected color is checked first, so it shows green even if it also counts as
                // taken. Taken colors show dark gray and free ones gray.
                if (i == this.getValue().get()) {
                    lore.add(String.format("§a▪ %s", this.getFormattedOption(target, true)));
                } else if (!isOptionAvailable(target)) {
                    lore.add(String.format("§8▪ %s", this.getFormattedOption(target, false)));
                } else {
                    lore.add(String.format("§7▪ %s", this.getFormattedOption(target, false)));
                }
                i++;
            }
            item.withLore(
                    ClickActionsFacade.applyActions(
                            EditorMapTeamLayout.this,
                            lore,
                            this.getDisplayActions()
                    )
            );
            item.withSlots(this.getSlot());
            item.withFlag(Constants.ITEM_FLAGS);
            item.render(context);
        }

        /**
         * The icon is a leather chestplate dyed with the team color.
         */
        private ItemStack getIcon(TeamColor color) {
            ItemBuilder builder = ItemBuilder.of(Material.LEATHER_CHESTPLATE);
            builder.setLeatherColor(color.getBukkitColor());
            return builder.build();
        }

        /**
         * Checks the map-wide list, so a color held by any team of the map counts as taken, this
         * team's included.
         */
        private boolean isOptionAvailable(TeamColor option) {
            return !arena.getParent().getTeamColors().contains(option);
        }

    }

    /**
     * Reads the team's own spawn list as its data, so adds, edits and removals below show on the
     * next render.
     */
    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {
        public SpawnLocationsComponent(SlotCompound slot) {
            super(slot, new PagingData(), (v) -> team.getSpawnLocations());
            this.setOnItemRender((context, index, display, location) -> {
                // Index is zero-based, so the first spawn shows as "Location #1".
                int position = index + 1;
                display.withItem(Material.ENDER_PEARL);
                display.withDisplayName("§a" +
                        String.format(
                                "Location #%s",
                                position
                        )
                );
                List<String> lore = new ArrayList<>();
                for (String line : t(Translatable.key("editor.maps.template.location.description"))) {
                    lore.add("§7" + line);
                }
                {
                    lore.add("");
                    lore.add("§fLocation: ");
                    lore.add(String.format(" §fWorld: §7%s", location.getWorld().getName()));
                    lore.add(String.format(" §fX axis: §7%s", location.getX()));
                    lore.add(String.format(" §fY axis: §7%s", location.getY()));
                    lore.add(String.format(" §fZ axis: §7%s", location.getZ()));
                    lore.add(String.format(" §fYaw: §7%s", location.getYaw()));
                    lore.add(String.format(" §fPitch: §7%s", location.getPitch()));
                }
                display.withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this, lore, getItemClickActions(location)));
                // Clicks on an entry go to the item click handler with the entry's index and
                // location.
                display.whenClick(click -> this.onItemClick(click, index, location));
            });
            this.setOnItemClick((context, index, location) -> {
                // Shift-left is tested first so it never falls into the plain left-click edit
                // branch.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    Duels.getScheduler().teleport(
                            context.getViewer(),
                            location
                    );
                } else if (context.isLeftClick()) {
                    // A temporary location editor starts from the current spawn and rejects points
                    // outside the arena's universal region.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, location);
                    temp.addValidator(
                            candidate -> RegionUtil.isInside(
                                    arena.getUniversalRegion(),
                                    candidate
                            ),
                            Translatable.literal("§cThis location must be inside the universal region.")
                    );
                    temp.linkView(this.getContainerView(), "temp-spawn-location-component");
                    temp.setOnValueChange(
                            value -> {
                                // Replaces the entry at its index, with Y rounded by
                                // LocationUtil.roundUpY. The layout then reopens and saves.
                                team.getSpawnLocations().set(index, LocationUtil.roundUpY(value));
                                EditorMapTeamLayout.this.open(context.getViewer());
                                EditorMapTeamLayout.this.save(context.getContainerView());
                            }
                    );
                    temp.onClick(context);
                } else {
                    // Any other click removes the first entry equal to this location, then redraws
                    // and saves.
                    team.getSpawnLocations().remove(location);
                    context.getContainerView().updateView();
                    EditorMapTeamLayout.this.save(context.getContainerView());
                }
            });
            this.setAddItemSlot(
                    VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                            .withDisplayName("§aAdd Location")
                            .withLore(
                                    ClickActionsFacade.applyActions(
                                            EditorMapTeamLayout.this,
                                            Lists.newArrayList(t(Translatable.key("editor.maps.template.add-location.description"))),
                                            Lists.newArrayList(
                                                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")
                                            )
                                    )
                            )
                            .whenClick(context -> {
                                // Starts with no location, because a new spawn is being created.
                                EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                                temp.addValidator(
                                        location -> RegionUtil.isInside(
                                                arena.getUniversalRegion(),
                                                location
                                        ),
                                        Translatable.literal("§cThis location must be inside the universal region.")
                                );
                                temp.linkView(this.getContainerView(), "temp-spawn-location-component");
                                temp.setOnValueChange(
                                        value -> {
                                            // The new spawn is appended, so it takes the next
                                            // number in the list.
                                            team.getSpawnLocations().add(LocationUtil.roundUpY(value));
                                            EditorMapTeamLayout.this.open(context.getViewer());
                                            EditorMapTeamLayout.this.save(context.getContainerView());
                                        }
                                );
                                temp.onClick(context);
                            })
            );
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Gray panes fill every list slot first, then the list draws its entries over them, so
            // empty slots stay filled.
            VirtualItem.from(Material.GRAY_STAINED_GLASS_PANE)
                    .withDisplayName("§a")
                    .withSlots(getSlot())
                    .render(context);
            super.onRender(context);
        }

        /**
         * Every entry lists the same three actions in its lore.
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
     * Example: with the instance reference at (100, 64, 100), a spawn at (105, 65, 98) is stored
     * as the vector (5, 1, -2).
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            Map parent = arena.getParent();
            MapTemplate template = parent.getTemplate();
            // The map's team colors and the template's teams both need an entry at teamIndex, or
            // these calls throw into the catch below.
            parent.getTeamColors().set(teamIndex, team.getColor());
            List<MapTemplate.DirectionalVector> positions = new ArrayList<>();
            for (Location location : team.getSpawnLocations()) {
                positions.add(
                        MapTemplate.DirectionalVector.from(
                            location.clone().subtract(
                                    arena.getInstance().getReference().toLocation()
                            )
                        )
                );
            }
            template.getTeams().get(teamIndex).setPositions(positions);
            manager.getMapPool(parent).invalidate();
            manager.saveMap(parent);
        } catch (Exception e) {
            // Any exception, such as an index out of range, is reported to the viewer, and the map
            // is not saved if the exception comes before saveMap.
            Translations.error(player, e);
        }
    }
}
