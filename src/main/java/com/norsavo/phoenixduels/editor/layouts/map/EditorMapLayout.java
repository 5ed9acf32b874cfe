/*
 * Runs a menu-driven map editor that moves a map through numbered assistance stages. Stage 1 picks
 * free or grid mode. Stage 2 gathers a template (universal and battle regions, team, free-for-all
 * and spectator positions) and stores it as offsets from an origin. Stage 3 lays out a grid of
 * arenas, and stage 4 shows the regular settings. onPrepare builds the components for the current
 * stage and onOpen sets the matching title and size; handlers change the stage and reopen this
 * layout, so the next onPrepare shows the next step. Region and location values are shared through
 * view metadata under "components.value." keys, and save registers a new map or saves a registered
 * one.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableRegion;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Pair;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapType;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * One instance edits one map. The team and free-for-all position lists are instance fields, so
 * they survive reopening only while this same layout object is reused.
 */
public class EditorMapLayout extends EditorFacade.EditorLayout {

    /**
     * Textured head icons. Globe and grid mark the two mode choices in stage 1. The green and red
     * marks show whether a create or generate button's requirements are met.
     */
    public static final ItemStack GLOBE_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjU0ODUwMzFiMzdmMGQ4YTRmM2I3ODE2ZWI3MTdmMDNkZTg5YTg3ZjZhNDA2MDJhZWY1MjIyMWNkZmFmNzQ4OCJ9fX0=");
    public static final ItemStack GRID_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmM3NzQ3NTg0NjQyYjkwZDhlNzJjOGI0NWRhNzJhY2I5MjExZWRmZWNkNzhiMzhiN2ZlMGFlOGNkM2EifX19");
    public static final ItemStack GREEN_MARK_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc5YTVjOTVlZTE3YWJmZWY0NWM4ZGMyMjQxODk5NjQ5NDRkNTYwZjE5YTQ0ZjE5ZjhhNDZhZWYzZmVlNDc1NiJ9fX0=");
    public static final ItemStack RED_MARK_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWFmYjgzYzVjNDc5OTMyNTM2OWYwYTJhYjZjNGNlMGVmMWVkZmY4NTUxZDdlZjhmN2U4NGE5ZmMyMWIxNDM4NyJ9fX0=");

    /**
     * Head icons for the column and row inputs of the grid stage.
     */
    public static final ItemStack Y_AXIS_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODhjMGYzN2RlYzc2NGQ2ZTI2YjU3YWE4MjEyNTcyZmJhY2U1ZWU4ZjI3ZjdiNjFjMWZkYWE0N2RkNGM4OTMifX19");
    public static final ItemStack X_AXIS_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDRiZThhZWVjMTE4NDk2OTdhZGM2ZmQxZjE4OWIxNjY0MmRmZjE5ZjI5NTVjMDVkZWFiYTY4YzlkZmYxYmUifX19");

    /**
     * Every click handler in this layout writes directly into this map, and save persists those
     * changes.
     */
    private final Map map;

    /**
     * Absolute world positions per team. Each list is handed as the same object to
     * EditorMapWizardTeamLayout, so positions added there appear here. The first two must be
     * non-empty before a template can be created; the third and fourth are optional.
     */
    private final List<Location> firstTeamPositions = new ArrayList<>();
    private final List<Location> secondTeamPositions = new ArrayList<>();
    private final List<Location> thirdTeamPositions = new ArrayList<>();
    private final List<Location> fourthTeamPositions = new ArrayList<>();
    /**
     * Free-for-all positions filled by EditorMapWizardFfaLayout through the shared list. They are
     * copied into the template only when at least one exists.
     */
    private final List<Location> ffaPositions = new ArrayList<>();

    /**
     * The title key gets %map% replaced by the identifier. The parent is where Go Back and
     * deletion return; the stage-2 back button closes the inventory instead when it is null.
     */
    public EditorMapLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.map", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public boolean shouldEditorLayoutPersist() {
        // Returns true only in stage 2 (template) and stage 3 (grid), the two steps whose input is
        // gathered across sub-menus and view metadata. Stages 1 and 4 return false.
        return map.getAssistanceStage() == 2 || map.getAssistanceStage() == 3;
    }

    /**
     * Splits a vector into its truncated integer part and the fractional remainder. The cast
     * truncates toward zero, so a negative coordinate keeps a negative fraction: (10.5, 64.25,
     * -3.7) gives (10, 64, -3) and about (0.5, 0.25, -0.7).
     */
    private Pair<Vector, Vector> extractDecimals(Vector origin) {
        double x = origin.getX();
        double y = origin.getY();
        double z = origin.getZ();
        double xDecimal = x - (int) x;
        double yDecimal = y - (int) y;
        double zDecimal = z - (int) z;
        Vector decimalVector = new Vector(xDecimal, yDecimal, zDecimal);
        Vector intVector = new Vector((int) x, (int) y, (int) z);
        return new Pair<>(intVector, decimalVector);
    }

    /**
     * Reads the universal region that the stage-2 region editor stores in view metadata, or null
     * while none is set. The validators and "universal-region-required" errors below all depend on
     * this value.
     */
    private Region getUniversalRegionMetadata(ContainerView view) {
        return view.getMetadataOrNull("components.value.template.universal-region", Region.class);
    }

    /**
     * Turns absolute positions into offsets from the origin. Each location is cloned first because
     * Bukkit's Location.subtract changes the location in place. Example: (105, 70, 98) minus
     * origin (100, 64, 100) gives (5, 6, -2).
     */
    private List<MapTemplate.DirectionalVector> toRelativeDirectionalVectors(List<Location> positions, Vector origin) {
        return positions.stream().map(location -> MapTemplate.DirectionalVector.from(location.clone().subtract(origin)))
                .collect(Collectors.toList());
    }

    /**
     * Leather chestplate dyed with the team's Bukkit color, with the shared item flags applied.
     */
    private ItemStack getWizardTeamIcon(TeamColor color) {
        ItemBuilder builder = ItemBuilder.of(Material.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);
        return builder.build();
    }

    /**
     * Adds one team button that shows an error while no universal region exists. On click it opens
     * the team wizard with the given list object, so positions recorded there fill this layout's
     * field. The region is read from the clicked view at click time, not captured when the menu is
     * built.
     */
    private void addWizardTeamComponent(ContainerView view, int x, int y, TeamColor color, String teamName, Translatable title, Translatable description, List<Location> positions) {
        addComponent(view,
                new DummyComponent(SlotCompound.from(x, y), createData(ItemBuilder.of(getWizardTeamIcon(color)),
                        title, description))
                        .addError(() -> getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required"))
                        .setClickAction(ClickAction.NAVIGATE, context -> new EditorMapWizardTeamLayout(this, color, teamName, positions,
                                getUniversalRegionMetadata(context.getContainerView())).open(context.getContainerView()))
        );
    }

    /**
     * Free-for-all counterpart of addWizardTeamComponent. It passes ffaPositions and the universal
     * region read at click time, and shows the same error while that region is missing.
     */
    private void addWizardFfaComponent(ContainerView view, int x, int y) {
        addComponent(view,
                new DummyComponent(SlotCompound.from(x, y), createData(ItemBuilder.of(Material.FIREWORK_ROCKET)
                        .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.maps.template.ffa-position.title"),
                        Translatable.key("editor.maps.template.ffa-position.description")))
                        .addError(() -> getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required"))
                        .setClickAction(ClickAction.NAVIGATE, context -> new EditorMapWizardFfaLayout(this, ffaPositions,
                                getUniversalRegionMetadata(context.getContainerView())).open(context.getContainerView()))
        );
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Stage 1: choose between free mode and grid mode.
        if (map.getAssistanceStage() == 1) {
            addComponent(view,
                    new DummyComponent(SlotCompound.from(3, 2), createData(GLOBE_ITEM,
                            "Free Mode", "By clicking here you will", "create a free mode map.",
                            "", "&fWhat is Free Mode?", "Free mode allows you to manually ",
                            "create map instances by defining", "yourself all the locations.")
                    ).setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.literal("Free Mode")),
                            (context) -> {
                                // Sets the type and advances to stage 2 before reopening, so the
                                // reopened view is built by the stage-2 branch.
                                map.setType(MapType.FREE_MODE);
                                map.setAssistanceStage(2);
                                this.open(context.getContainerView());
                            }));
            // Information item only; it has no click action.
            addComponent(view,
                    new DummyComponent(SlotCompound.from(5, 2),
                            createData(ItemBuilder.of(Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER))
                                            .addItemFlags(Constants.ITEM_FLAGS).build()
                                    , "What is this?", "Maps now has a type.", "", "§fThis type currently can be:",
                                    " §8- §eFree Mode", " §8- §eGrid Mode", "", "The type of map will define the",
                                    "nature and behavior of the map."))
            );
            // Grid mode can be chosen only on the premium edition. Otherwise the button is teased
            // and its click opens the teaser instead of changing the map.
            boolean gridModeLocked = Duels.getEdition() != Edition.PREMIUM;
            DummyComponent gridComponent = new DummyComponent(SlotCompound.from(7, 2),
                    createData(GRID_ITEM, "Grid Mode", "By clicking here you will", "create a grid mode map.",
                            "", "&fWhat is Grid Mode?", "Grid mode allows you to automatically ",
                            "create arenas based on", "parameters in a grid style.")
            );
            if (gridModeLocked) {
                PremiumTeasers.tease(gridComponent, "grid-mode");
                gridComponent.setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.literal("Grid Mode")),
                        (context) -> PremiumTeasers.open(context.getViewer(), "grid-mode"));
            } else {
                gridComponent.setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.literal("Grid Mode")),
                        (context) -> {
                            map.setType(MapType.GRID_MODE);
                            map.setAssistanceStage(2);
                            this.open(context.getContainerView());
                        });
            }
            addComponent(view, gridComponent);
        } else if (map.getAssistanceStage() == 2) {
            // The editor stores its value under "template.universal-region", which the rest of the
            // layout reads back as "components.value.template.universal-region".
            addComponent(view,
                    new EditableRegion(SlotCompound.from(2, 2), createData(Material.FURNACE_MINECART,
                            Translatable.key("editor.maps.template.universal-region.title"),
                            Translatable.key("editor.maps.template.universal-region.description")),
                            new MutableData<>("template.universal-region"))
                            .setOnValueChange((value) -> {
                                // The first time a universal region is set, the battle region is
                                // seeded with a copy of it, so it starts out passing the inside
                                // check. The clone keeps later edits to one region from changing
                                // the other. Because this runs only while no battle region exists,
                                // changing the universal region later never overwrites a battle
                                // region already defined.
                                if (!view.containsMetadata("components.value.template.battle-region")) {
                                    view.setMetadata("components.value.template.battle-region", value.clone(), true);
                                }
                            })
            );
            // The battle region is rejected unless it lies entirely inside the current universal
            // region, and it shows an error while no universal region exists.
            addComponent(view,
                    new EditableRegion(SlotCompound.from(2, 3), createData(Material.TNT_MINECART,
                            Translatable.key("editor.maps.template.battle-region.title"),
                            Translatable.key("editor.maps.template.battle-region.description")),
                            new MutableData<>("template.battle-region"))
                            .addValidator(region -> RegionUtil.isInside(getUniversalRegionMetadata(view), region),
                                    Translatable.literal("§cThe battle region must be entirely inside the universal region."))
                            .addError(() -> getUniversalRegionMetadata(view) == null,
                                    Translatable.key("editor.errors.universal-region-required"))
            );
            // Four team slots in a 2x2 block at columns 4 and 6, rows 2 and 3: red, blue, green,
            // yellow. Each is bound to its own position list.
            addWizardTeamComponent(view, 4, 2, TeamColor.RED, "First Team",
                    Translatable.key("editor.maps.set-up.first-team.title"),
                    Translatable.key("editor.maps.set-up.first-team.description"), firstTeamPositions);
            addWizardTeamComponent(view, 4, 3, TeamColor.BLUE, "Second Team",
                    Translatable.key("editor.maps.set-up.second-team.title"),
                    Translatable.key("editor.maps.set-up.second-team.description"), secondTeamPositions);
            addWizardTeamComponent(view, 6, 2, TeamColor.GREEN, "Third Team",
                    Translatable.key("editor.maps.set-up.third-team.title"),
                    Translatable.key("editor.maps.set-up.third-team.description"), thirdTeamPositions);
            addWizardTeamComponent(view, 6, 3, TeamColor.YELLOW, "Fourth Team",
                    Translatable.key("editor.maps.set-up.fourth-team.title"),
                    Translatable.key("editor.maps.set-up.fourth-team.description"), fourthTeamPositions);
            addWizardFfaComponent(view, 8, 2);
            // Optional spectator position, defined with a shift action. It must lie inside the
            // universal region, and the template handler skips it when absent.
            addComponent(view, new EditableLocation(SlotCompound.from(8, 3),
                    createData(ItemBuilder.of(Materials.orElse("SPYGLASS", Material.FIRE_CHARGE))
                                    .addItemFlags(Constants.ITEM_FLAGS),
                            Translatable.key("editor.maps.template.spectator-position.title"),
                            Translatable.key("editor.maps.template.spectator-position.description")),
                    EditableLocation.ActionType.SHIFT_TO_DEFINE,
                    new MutableData<>("template.spectator-position"))
                    .addValidator(location -> RegionUtil.isInside(getUniversalRegionMetadata(view), location),
                            Translatable.literal("§cThis location must be inside the universal region."))
                    .addError(() -> getUniversalRegionMetadata(view) == null,
                            Translatable.key("editor.errors.universal-region-required"))
            );
            // With no parent layout the inventory is simply closed; otherwise the parent is opened
            // in the same view.
            addComponent(view,
                    new DummyComponent(SlotCompound.from(4, 5), createData(Material.ARROW,
                            "&6Go Back")).setClickAction(new ClickAction(ClickAction.ClickType.LEFT,
                            Translatable.literal("Create template")), context -> {
                        if (getParent() == null) {
                            context.getContainerView().getViewer().closeInventory();
                        } else {
                            getParent().open(context.getContainerView());
                        }
                    }).setShowClickActions(false).setFixedPosition(true));
            // Fixed filler pane between the back and create buttons.
            addComponent(view, new DummyComponent(SlotCompound.from(5, 5),
                    createData(Material.BLACK_STAINED_GLASS_PANE, "&a"))
                    .setFixedPosition(true));
            // These flags are computed when the view is built, so the mark icon and checklist
            // reflect the state at that moment.
            boolean universalRegionPresent = view.containsMetadata("components.value.template.universal-region");
            boolean battleRegionPresent = view.containsMetadata("components.value.template.battle-region");
            boolean firstTeamPresent = !firstTeamPositions.isEmpty();
            boolean secondTeamPresent = !secondTeamPositions.isEmpty();
            addComponent(view, new DummyComponent(SlotCompound.from(6, 5),
                    createData(universalRegionPresent && battleRegionPresent && firstTeamPresent && secondTeamPresent
                                    ? GREEN_MARK_ITEM : RED_MARK_ITEM, "Create template",
                            "By clicking here you will be able",
                            "to define the spectator location.", "This location will be used for",
                            "", "&fRequirements: ",
                            "§8- " + (universalRegionPresent ? "§a✔" : "§c❌") + " Universal Region defined",
                            "§8- " + (battleRegionPresent ? "§a✔" : "§c❌") + " Battle Region defined",
                            "§8- " + (firstTeamPresent ? "§a✔" : "§c❌") + " First Team defined",
                            "§8- " + (secondTeamPresent ? "§a✔" : "§c❌") + " Second Team defined"
                    ))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Create template")),
                            context -> {
                                // The icon's flags may be out of date, so the handler tests the
                                // current state again and does nothing unless both regions and the
                                // first two teams are defined.
                                if (!view.containsMetadata("components.value.template.universal-region")
                                        || !view.containsMetadata("components.value.template.battle-region")
                                        || firstTeamPositions.isEmpty() || secondTeamPositions.isEmpty()) {
                                    return;
                                }
                                Region universalRegion = view.getMetadata("components.value.template.universal-region", Region.class);
                                Region battleRegion = view.getMetadata("components.value.template.battle-region", Region.class);
                                Location spectatorPosition = view.getMetadataOrNull("components.value.template.spectator-position", Location.class);
                                // The origin is the integer part of the universal region's centre,
                                // and every template coordinate is stored relative to it. Example:
                                // centre (100.5, 64.0, -20.5) gives origin (100, 64, -20), and a
                                // minimum corner of (90, 60, -30) becomes (-10, -4, -10).
                                Pair<Vector, Vector> extracted = extractDecimals(universalRegion.getCenterPosition());
                                Vector origin = extracted.getFirst();
                                map.getTemplate().setUniversalRegion(new TemplateRegion(
                                        universalRegion.getMinimumPosition().clone().subtract(origin),
                                        universalRegion.getMaximumPosition().clone().subtract(origin))
                                );
                                map.getTemplate().setBattleRegion(new TemplateRegion(
                                        battleRegion.getMinimumPosition().clone().subtract(origin),
                                        battleRegion.getMaximumPosition().clone().subtract(origin))
                                );
                                // Assumes the template's team list has at least two entries, and
                                // four when the optional teams are used; List.get throws
                                // IndexOutOfBoundsException otherwise.
                                map.getTemplate().getTeams().get(0).setPositions(toRelativeDirectionalVectors(firstTeamPositions, origin));
                                map.getTemplate().getTeams().get(1).setPositions(toRelativeDirectionalVectors(secondTeamPositions, origin));
                                // Optional teams are written only when non-empty, so an empty list
                                // leaves that team's existing template positions untouched. The
                                // same holds for free-for-all and spectator below.
                                if (!thirdTeamPositions.isEmpty()) {
                                    map.getTemplate().getTeams().get(2).setPositions(toRelativeDirectionalVectors(thirdTeamPositions, origin));
                                }
                                if (!fourthTeamPositions.isEmpty()) {
                                    map.getTemplate().getTeams().get(3).setPositions(toRelativeDirectionalVectors(fourthTeamPositions, origin));
                                }
                                if (!ffaPositions.isEmpty()) {
                                    map.getTemplate().setFreeForAllPositions(toRelativeDirectionalVectors(ffaPositions, origin));
                                }
                                if (spectatorPosition != null) {
                                    map.getTemplate().setSpectatorLocation(MapTemplate.DirectionalVector.from(spectatorPosition.clone().subtract(origin)));
                                }
                                // A virtual arena anchored at the origin is inserted at index 0.
                                // Stage 3 and the template button both treat index 0 as the
                                // reference arena.
                                map.getArenas().add(0, new VirtualArena(ArenaLocation.from(origin.toLocation(universalRegion.getWorld()))));
                                // Free mode needs no grid, so it skips straight to the settings
                                // stage; grid mode goes to stage 3.
                                if (map.getType() == MapType.FREE_MODE) {
                                    map.setAssistanceStage(4);
                                } else {
                                    map.setAssistanceStage(3);
                                }
                                // A failure while generating the blob file is reported to the
                                // viewer and does not stop the save and reopen below.
                                try {
                                    view.getViewer().sendMessage("§eSchematic blob file updated.");
                                    Duels.getMapsManager().generateBlobFile(map);
                                } catch (Exception e) {
                                    Translations.error(view.getViewer(), e);
                                }
                                // Saving before reopening persists the new stage, and the reopen
                                // shows the next stage's components.
                                save(context.getContainerView());
                                this.open(context.getContainerView());
                            }
                    ).setFixedPosition(true));
        } else if (map.getAssistanceStage() == 3) {
            // Exposes the first arena's reference location as the grid anchor under
            // world-grid.location, or null when the map has no arenas. The Generate handler
            // requires this key to be present.
            MutableData.syncData(view, "world-grid.location", map.getArenas().isEmpty() ? null : map.getArenas().get(0).getReference().toLocation());
            // Spacing defaults to 250; columns and rows below default to 5 each.
            addComponent(view, new EditableNumber(SlotCompound.from(4, 2),
                    createData(Material.PAINTING, "Spacing Between Arenas", "By clicking here, you can", "define the spacing between ",
                            "two arenas."), MutableData.syncData(view, "world-grid.space-between", 250)
            ));
            addComponent(view, new EditableNumber(SlotCompound.from(5, 2),
                    createData(X_AXIS_ITEM, "Columns (X axis)", "By clicking here, you can", "define how many arenas will be",
                            "generated along the X-axes."), MutableData.syncData(view, "world-grid.columns", 5)
            ).addModifier(ObjectModifiers.GREATHER_THEN(2)));
            addComponent(view, new EditableNumber(SlotCompound.from(6, 2),
                    createData(Y_AXIS_ITEM, "Rows (Z axis)", "By clicking here, you can", "define how many arenas will be",
                            "generated along the Y-axes."), MutableData.syncData(view, "world-grid.rows", 5)
            ).addModifier(ObjectModifiers.GREATHER_THEN(2)));
            // Only spacing, columns and rows appear in the checklist. The anchor location is
            // checked when the button is clicked.
            boolean spacingPresent = view.containsMetadata("components.value.world-grid.space-between");
            boolean columnsPresent = view.containsMetadata("components.value.world-grid.columns");
            boolean rowsPresent = view.containsMetadata("components.value.world-grid.rows");
            addComponent(view, new DummyComponent(SlotCompound.from(6, 4), createData(
                    spacingPresent && columnsPresent && rowsPresent ? GREEN_MARK_ITEM : RED_MARK_ITEM,
                    "Generate grid", "By clicking here, you will be able", "to generate the arenas.",
                    "", "&fRequirements: ",
                    "§8- " + (spacingPresent ? "§a✔" : "§c❌") + " Spacing defined",
                    "§8- " + (columnsPresent ? "§a✔" : "§c❌") + " Columns defined",
                    "§8- " + (rowsPresent ? "§a✔" : "§c❌") + " Rows defined"
            )).setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Generate grid")),
                    context -> {
                        if (!view.containsMetadata("components.value.world-grid.location")
                                || !view.containsMetadata("components.value.world-grid.space-between")
                                || !view.containsMetadata("components.value.world-grid.columns")
                                || !view.containsMetadata("components.value.world-grid.rows")
                        ) return;
                        // Values are read as Number and converted with intValue, so either integer
                        // or decimal stored values work; decimals are truncated.
                        Location location = view.getMetadata("components.value.world-grid.location", Location.class);
                        int spaceBetween = view.getMetadata("components.value.world-grid.space-between", Number.class).intValue();
                        int columns = view.getMetadata("components.value.world-grid.columns", Number.class).intValue();
                        int rows = view.getMetadata("components.value.world-grid.rows", Number.class).intValue();
                        // Generates the grid for this map from the anchor, spacing and dimensions,
                        // and reports to the clicking player. The map then moves to stage 4, is
                        // saved, and the inventory closes rather than reopening.
                        Duels.getGridArenaGenerator().generateGrid(map, location, spaceBetween, columns, rows,
                                context.getViewer());
                        map.setAssistanceStage(4);
                        save(context.getContainerView());
                        context.getViewer().closeInventory();
                    }).setFixedPosition(true));
        } else if (map.getAssistanceStage() == 4) {
            // Stage 4, the regular settings. Each prepare method places its component at its own
            // slot.
            addComponent(view, prepareIdentifierComponent(view));
            addComponent(view, new NavigableComponent(SlotCompound.from(4, 2), createData(ItemBuilder.of(map.getDisplayIcon())
                    .addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.display.title"),
                    Translatable.key("editor.maps.display.description")), new EditorMapDisplayLayout(map, this)));
            addComponent(view, prepareAllowedModesComponent(view));
            addComponent(view, prepareTemplateComponent(view));

            addComponent(view, prepareArenasComponent(view));

            addComponent(view, prepareRegenerationComponent(view));
            addComponent(view, prepareTeleportToLobbyComponent(view));
            addComponent(view, prepareAutoGenerationComponent(view));
            addComponent(view, prepareStateComponent(view));
            addComponent(view, prepareDeleteComponent(view));
        }
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Stages 1 to 3 get wizard titles. Any other stage uses the layout's translated title;
        // only the first line of the translation is used.
        int assistanceStage = map.getAssistanceStage();
        if (assistanceStage == 1) {
            context.setContainerTitle("[1/3] Choosing mode");
        } else if (assistanceStage == 2) {
            context.setContainerTitle(t("editor.titles.maps.create.second")[0]);
        } else if (assistanceStage == 3) {
            context.setContainerTitle("[3/3] Preparing grid");
        } else {
            context.setContainerTitle(t(getTitle())[0]);
        }
        // The container size follows how many rows the prepared components need.
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    /**
     * Identifier editor that checks input in order: blank or spaces-only input is invalid, then
     * any space is rejected, then the normalised id must not belong to an existing map. "  " fails
     * the first check, and "my map" fails the second.
     */
    private DisplayableComponent prepareIdentifierComponent(ContainerView view) {
        return new EditableString(SlotCompound.from(3, 2),
                createData(Material.NAME_TAG, Translatable.key("editor.maps.identifier.title"),
                        Translatable.key("editor.maps.identifier.description")),
                map.getIdentifier()
        ).addModifier(input -> {
            if (input.replace(" ", "").isEmpty()) {
                throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
            } else if (input.contains(" ")) {
                throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
            } else {
                String normalized = ObjectModifiers.ID_NORMALIZER.process(input);
                // The lookup uses the normalised form, so two inputs that normalise to the same id
                // collide.
                if (Duels.getMapsManager().getMapOrNull(normalized) != null) {
                    throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                } else {
                    return normalized;
                }
            }
        }).setOnValueChange(value -> {
            // The accepted identifier is applied to the map and saved straight away.
            map.setIdentifier(value);
            save(view);
        });
    }

    /**
     * The reference arena and its PhysicalArena are captured when the menu is built. Clicks use
     * these captured objects.
     */
    private DisplayableComponent prepareTemplateComponent(ContainerView view) {
        VirtualArena virtualArena = map.getArenas().isEmpty() ? null : map.getArenas().get(0);
        PhysicalArena physicalArena = virtualArena == null ? null : new PhysicalArena(map, virtualArena);
        return new DummyComponent(createData(6, 2, Materials.orElse("END_CRYSTAL", Material.ENDER_PEARL),
                Translatable.key("editor.maps.template.title"),
                Translatable.key("editor.maps.template.description"))).setClickAction(ClickAction.NAVIGATE,
                (context) -> {
                    // Shift plus left click teleports the viewer to the arena's position reference
                    // before the validity checks run.
                    if (physicalArena != null && context.getClick().isShiftClick() && context.getClick().isLeftClick()) {
                        Duels.getScheduler().teleport(context.getViewer(), physicalArena.getPositionReference());
                    }
                    // Confirmation shown for an unusable template. Confirming resets the map to
                    // stage 2 and reopens this layout; cancelling just reopens it. Errors go to
                    // the player.
                    Runnable invalidTemplate = () -> {
                        Player player = context.getViewer();
                        ConfirmationMenu confirmation = new ConfirmationMenu(MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                                "Invalid template. If proceeded, you will have to redo.",
                                () -> {
                                    try {
                                        map.setAssistanceStage(2);
                                        this.open(player);
                                    } catch (Exception e) {
                                        Translations.error(player, e);
                                    }
                                },
                                () -> this.open(player)
                        );
                        confirmation.open(player);
                    };
                    // Checks both the captured arena and the map's current arena list, which may
                    // have been emptied since the menu was built.
                    if (virtualArena == null || map.getArenas().isEmpty()) {
                        invalidTemplate.run();
                        return;
                    }
                    // A reference whose world is null is treated as an invalid template as well.
                    if (virtualArena.getReference().getWorld() == null) {
                        invalidTemplate.run();
                        return;
                    }
                    new EditorMapTemplateLayout(physicalArena, map, this).open(context.getViewer());
                });
    }

    /**
     * Navigation button to the map's arena list.
     */
    private DisplayableComponent prepareArenasComponent(ContainerView view) {
        NavigableComponent component = new NavigableComponent(createData(7, 2,
                Materials.orElse("SHULKER_SHELL", Material.LEATHER),
                Translatable.key("editor.maps.arenas.title"),
                Translatable.key("editor.maps.arenas.description")), new EditorMapArenasLayout(map, this));
        return component;
    }

    /**
     * Navigation button to the allowed-modes editor.
     */
    private DisplayableComponent prepareAllowedModesComponent(ContainerView view) {
        NavigableComponent component = new NavigableComponent(createData(3, 3, ItemBuilder
                .of(Material.DIAMOND_AXE).addItemFlags(Constants.ITEM_FLAGS).build(),
                Translatable.key("editor.maps.allowed-modes.title"),
                Translatable.key("editor.maps.allowed-modes.description")
        ), new EditorMapAllowedModesLayout(map, this));
        return component;
    }

    /**
     * The toggle starts on only when a universal region exists and regeneration is enabled.
     */
    private DisplayableComponent prepareRegenerationComponent(ContainerView view) {
        EditableBoolean editable = new EditableBoolean(SlotCompound.from(4, 3),
                createData(Material.GOLDEN_APPLE, Translatable.key("editor.maps.regeneration.title"),
                        Translatable.key("editor.maps.regeneration.description")), label("enabled"),
                map.getTemplate().getUniversalRegion() != null && map.isRegenerationEnabled());
        // Each warning's condition is matched in setLocked below, so the toggle is locked whenever
        // any warning applies.
        editable.addWarning(() -> {
            return map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled();
        }, "Arena Regeneration requires WorldEdit/FAWE plugin.");
        editable.addWarning(() -> map.getTemplate().getUniversalRegion() == null, "Arena regeneration not allowed, region not defined.");
        editable.addWarning(() -> {
            // When regeneration is off and the map pool has no available instances, this warning
            // is shown and the toggle is locked.
            return !map.isRegenerationEnabled() && Duels.getMapsManager().getMapPool(map).countAvailableInstances() == 0;
        }, "There are no available instances.");
        editable.setLocked(value -> {
            return (map.getRegenEngine() == RegenEngine.WORLDEDIT
                    && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled())
                    || map.getTemplate().getUniversalRegion() == null
                    || (!map.isRegenerationEnabled() && Duels.getMapsManager().getMapPool(map).countAvailableInstances() == 0);
        });
        // A left click opens the regeneration settings layout for the viewer of the view this
        // component was built in.
        editable.setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit Regeneration"),
                (click) -> new EditorMapsRegenerationLayout(map, this).open(view.getViewer()));
        return editable;
    }

    /**
     * Lobby-teleport toggle that writes the map and saves on every change.
     */
    private DisplayableComponent prepareTeleportToLobbyComponent(ContainerView view) {
        return new EditableBoolean(SlotCompound.from(6, 3), createData(Material.ENDER_EYE,
                Translatable.key("editor.maps.teleport-lobby.title"),
                Translatable.key("editor.maps.teleport-lobby.description")),
                label("enabled"), map.isTeleportToLobby()).setOnValueChange(value -> {
            map.setTeleportToLobby(value);
            save(view);
        });
    }

    private DisplayableComponent prepareAutoGenerationComponent(ContainerView view) {
        // Outside the premium edition the button leads to a placeholder layout, is always locked
        // and shows a teaser.
        boolean autoGenerationLocked = Duels.getEdition() != Edition.PREMIUM;
        NavigableComponent component = new NavigableComponent(createData(7, 3, Material.OAK_SAPLING,
                Translatable.key("editor.maps.auto-generation.title"),
                Translatable.key("editor.maps.auto-generation.description")),
                autoGenerationLocked ? new EditorMainLayout.DummyLayout(this)
                        : new EditorMapAutoGenerationLayout(map, this));
        if (autoGenerationLocked) {
            component.setLocked(__ -> true);
            PremiumTeasers.tease(component, "arena-auto-generation");
        }
        return component;
    }

    /**
     * The dye icon is chosen when the menu is built: lime when enabled, gray when disabled. Each
     * change saves at once.
     */
    private DisplayableComponent prepareStateComponent(ContainerView view) {
        return new EditableBoolean(SlotCompound.from(3, 5), createData(map.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                Translatable.key("editor.maps.enabled.title"), Translatable.key("editor.maps.enabled.description")),
                label("enabled"), map.isEnabled()).setOnValueChange(value -> {
            map.setEnabled(value);
            save(view);
        }).setFixedPosition(true);
    }

    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        DisplayableComponent component = createComponent(createData(7, 5, Material.BARRIER,
                Translatable.key("editor.maps.delete.title"),
                Translatable.key("editor.maps.delete.description")),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete map")),
                (context) -> {
                    Player player = context.getViewer();
                    // A map that was never registered has nothing to delete, so the parent layout
                    // opens directly. A registered map needs confirmation first.
                    if (!map.isRegistered()) {
                        getParent().open(player);
                    } else {
                        ConfirmationMenu confirmation = new ConfirmationMenu(MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                                "Do you want to delete this map?",
                                () -> {
                                    MapsManager manager = Duels.getMapsManager();
                                    try {
                                        // After unregistering, the player gets a message, the
                                        // inventory closes and the parent layout opens. Any
                                        // failure is reported and skips those steps.
                                        manager.unregisterMap(map, true);
                                        Translations.send(player, t("editor.messages.map-deleted"));
                                        player.closeInventory();
                                        getParent().open(player);
                                    } catch (Exception e) {
                                        Translations.error(player, e);
                                    }
                                },
                                () -> this.open(player)
                        );
                        confirmation.open(player);
                    }
                }).setFixedPosition(true);
        return component;
    }

    /**
     * Registers the map the first time and saves it on later calls. Exceptions are reported to the
     * viewer and not rethrown, so callers carry on, for example reopening the view.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            if (!map.isRegistered()) {
                manager.registerMap(map, true);
            } else {
                manager.saveMap(map);
            }
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
