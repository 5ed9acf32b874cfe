/*
 * Builds the main template editor for one arena: two region editors, four team buttons, a
 * free-for-all button and a spectator-location editor. Edits change the live PhysicalArena first,
 * then save converts its regions and spectator location into offsets from the arena instance's
 * reference point. save stores those offsets in the parent map's template, invalidates the map
 * pool and writes the map. A universal-region change may also regenerate the map's blob file. The
 * team buttons read teams 0 to 3, so the arena must have at least four teams.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.map.team.EditorMapTeamLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableRegion;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EditorMapTemplateLayout extends EditorFacade.EditorLayout {

    /**
     * Live arena edited by every component here; its parent map owns the template that save
     * writes.
     */
    private final PhysicalArena arena;

    public EditorMapTemplateLayout(PhysicalArena arena, Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.template", "%map%", map.getIdentifier()), parent);
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, prepareUniversalRegionComponent(view));
        addComponent(view, prepareBattleRegionComponent(view));
        addComponent(view, prepareFirstTeamComponent(view));
        addComponent(view, prepareSecondTeamComponent(view));
        addComponent(view, prepareThirdTeamComponent(view));
        addComponent(view, prepareFourthTeamComponent(view));
        addComponent(view, prepareFFAPositionComponent(view));
        addComponent(view, prepareSpectatorComponent(view));
    }

    private DisplayableComponent prepareUniversalRegionComponent(ContainerView view) {
        return new EditableRegion(
                SlotCompound.from(2, 2),
                createData(Material.FURNACE_MINECART, Translatable.key("editor.maps.template.universal-region.title"), Translatable.key("editor.maps.template.universal-region.description")),
                arena.getUniversalRegion())
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Set with WorldEdit selection"), (editable, context) -> {
                            // With WorldEdit missing, the right-click does nothing and sends the
                            // viewer no message.
                            if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled())
                                return;
                            // Returns null when the player has no complete selection, which gets
                            // its own message below.
                            Region region = WorldEdit.getApi().getPlayerSelectionOrNull(context.getViewer());
                            if (region == null) {
                                context.getViewer().sendMessage(t("editor.errors.incomplete-selection"));
                                return;
                            }
                            try {
                                // setValue may throw; the message goes through String.valueOf, so
                                // an exception with no message shows as "null".
                                editable.setValue(region);
                                context.getViewer().sendMessage(t("editor.messages.region-defined"));
                            } catch (Exception e) {
                                context.getViewer().sendMessage(t("error-processing", "%message%", String.valueOf(e.getMessage())));
                            }
                        })
                .setOnValueChange(value -> {
                    arena.setUniversalRegion(value);
                    // The template is saved before the blob step, so a failed blob generation
                    // still leaves the new region saved.
                    save(view);

                    // Regenerate the blob file only if the current state can be captured
                    Map parent = arena.getParent();
                    // With the INTERNAL engine, capture needs a stored regen state under the map's
                    // blob key; with any other engine it only needs WorldEdit to be installed.
                    boolean captured = parent.getRegenEngine() == RegenEngine.INTERNAL
                            ? Duels.getRegenStateManager().getStateOrNull(parent.getBlobKey()) != null
                            : PhoenixDuels.getLegacyInstance().isWorldEditInstalled();
                    // The region change itself has already been saved; only the blob file is
                    // skipped.
                    if (!captured) return;
                    try {
                        Duels.getMapsManager().generateBlobFile(parent);
                        view.getViewer().sendMessage(t("editor.messages.schematic.generated"));
                    } catch (Exception e) {
                        view.getViewer().sendMessage(t("error-processing", "%message%", String.valueOf(e.getMessage())));
                    }
                });
    }

    private DisplayableComponent prepareBattleRegionComponent(ContainerView view) {
        return new EditableRegion(
                SlotCompound.from(2, 3),
                createData(Material.TNT_MINECART, Translatable.key("editor.maps.template.battle-region.title"), Translatable.key("editor.maps.template.battle-region.description")),
                arena.getBattleRegion())
                .addValidator((region) -> RegionUtil.isInside(arena.getUniversalRegion(), region), Translatable.literal("§cThe battle region must be entirely inside the universal region."))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Set with WorldEdit selection"), (editable, context) -> {
                    if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled())
                        return;
                    Region region = WorldEdit.getApi().getPlayerSelectionOrNull(context.getViewer());
                    if (region == null) {
                        context.getViewer().sendMessage(t("editor.errors.incomplete-selection"));
                        return;
                    }
                    try {
                        editable.setValue(region);
                        context.getViewer().sendMessage(t("editor.messages.region-defined"));
                    } catch (Exception e) {
                        // Unlike the universal-region path, this sends a fixed two-line message
                        // instead of the translated error-processing key.
                        context.getViewer().sendMessage(new String[]{"§cAn error has occurred:", e.getMessage()});
                    }
                })
                .setOnValueChange(value -> {
                    arena.setBattleRegion(value);
                    save(view);
                });
    }

    private DisplayableComponent prepareFirstTeamComponent(ContainerView view) {
        // The list index is also passed to EditorMapTeamLayout as the team number; with fewer than
        // four teams, get throws while the screen is being prepared.
        ArenaTeam team = arena.getTeams().get(0);
        // The child layout is built at once, with this layout as its parent for back-navigation.
        return new NavigableComponent(
                SlotCompound.from(4, 2),
                createData(ItemBuilder.of(getIcon(team.getColor())), Translatable.key("editor.maps.template.first-team.title"), Translatable.key("editor.maps.template.first-team.description")),
                new EditorMapTeamLayout(arena, 0, team, arena.getParent(), this)
        );
    }

    private DisplayableComponent prepareSecondTeamComponent(ContainerView view) {
        ArenaTeam team = arena.getTeams().get(1);
        return new NavigableComponent(
                SlotCompound.from(4, 3),
                createData(ItemBuilder.of(getIcon(team.getColor())), Translatable.key("editor.maps.template.second-team.title"), Translatable.key("editor.maps.template.second-team.description")),
                new EditorMapTeamLayout(arena, 1, team, arena.getParent(), this)
        );
    }

    private DisplayableComponent prepareThirdTeamComponent(ContainerView view) {
        ArenaTeam team = arena.getTeams().get(2);
        return new NavigableComponent(
                SlotCompound.from(6, 2),
                createData(ItemBuilder.of(getIcon(team.getColor())), Translatable.key("editor.maps.template.third-team.title"), Translatable.key("editor.maps.template.third-team.description")),
                new EditorMapTeamLayout(arena, 2, team, arena.getParent(), this)
        );
    }

    private DisplayableComponent prepareFourthTeamComponent(ContainerView view) {
        ArenaTeam team = arena.getTeams().get(3);
        return new NavigableComponent(
                SlotCompound.from(6, 3),
                createData(ItemBuilder.of(getIcon(team.getColor())), Translatable.key("editor.maps.template.fourth-team.title"), Translatable.key("editor.maps.template.fourth-team.description")),
                new EditorMapTeamLayout(arena, 3, team, arena.getParent(), this)
        );
    }

    /**
     * Builds a leather chestplate dyed with the team's color, with Constants.ITEM_FLAGS added, as
     * the team button icon.
     */
    private ItemStack getIcon(TeamColor color) {
        ItemBuilder builder = ItemBuilder.of(Material.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);
        return builder.build();
    }

    private DisplayableComponent prepareFFAPositionComponent(ContainerView view) {
        // Opens the free-for-all spawn list, which saves its own positions into the same template.
        return new NavigableComponent(
                SlotCompound.from(8, 2),
                createData(ItemBuilder.of(Material.FIREWORK_ROCKET).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.template.ffa-position.title"), Translatable.key("editor.maps.template.ffa-position.description")),
                new EditorMapFfaLayout(arena, arena.getParent(), this));
    }

    private DisplayableComponent prepareSpectatorComponent(ContainerView view) {
        // Materials.orElse supplies SPYGLASS, with FIRE_CHARGE as the fallback; SHIFT_TO_DEFINE
        // sets the action type the editor uses to define the position.
        return new EditableLocation(
                SlotCompound.from(8, 3),
                createData(ItemBuilder.of(Materials.orElse("SPYGLASS", Material.FIRE_CHARGE)), Translatable.key("editor.maps.template.spectator-position.title"), Translatable.key("editor.maps.template.spectator-position.description")),
                EditableLocation.ActionType.SHIFT_TO_DEFINE,
                arena.getSpectatorLocation()
        )
                .addValidator(location -> RegionUtil.isInside(arena.getUniversalRegion(), location), Translatable.literal("§cThe spectator position must be inside the universal region."))
                .setOnValueChange((value) -> {
                    // The Y value is passed through roundUpY before storage, as with the
                    // free-for-all spawns.
                    arena.setSpectatorLocation(LocationUtil.roundUpY(value));
                    save(view);
                });
    }

    /**
     * Both corners of each region are made relative to the instance origin: with origin (100, 64,
     * 200) and minimum corner (90, 60, 190), the template stores (-10, -4, -10). If either region
     * is null, the exception skips invalidation and saving and is reported to the viewer.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            Map parent = arena.getParent();
            MapTemplate template = parent.getTemplate();
            // toVector keeps only the coordinates of the reference location.
            Vector origin = arena.getInstance().getReference().toVector();
            template.setUniversalRegion(new TemplateRegion(arena.getUniversalRegion().getMinimumPosition().clone().subtract(origin), arena.getUniversalRegion().getMaximumPosition().clone().subtract(origin)));
            template.setBattleRegion(new TemplateRegion(arena.getBattleRegion().getMinimumPosition().clone().subtract(origin), arena.getBattleRegion().getMaximumPosition().clone().subtract(origin)));

            // The spectator location is optional; when it is null, the template's existing
            // spectator value is left unchanged.
            if (arena.getSpectatorLocation() != null) {
                template.setSpectatorLocation(MapTemplate.DirectionalVector.from(arena.getSpectatorLocation().clone().subtract(origin)));
            }

            // Invalidate pool cache so new config is used and save to disk
            manager.getMapPool(parent).invalidate();
            manager.saveMap(parent);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }

}
