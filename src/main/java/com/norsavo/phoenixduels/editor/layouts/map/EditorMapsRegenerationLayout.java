/*
 * Builds the editor screen for one map's regeneration settings: a main on/off toggle, post-round
 * and pre-match toggles, an engine selector and a button that regenerates the stored schematic.
 * Each control writes straight into the Map object and persists it with saveMap. Before saving,
 * the main toggle and the engine selector check whether the data the engine needs is present:
 * regen state for INTERNAL, a clipboard for the others. When it is absent, they call
 * generateBlobFile first. Errors are printed and reported to the viewer, and a failed engine
 * change restores the previous engine.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;

public class EditorMapsRegenerationLayout extends EditorFacade.EditorLayout {

    /**
     * Every control on this screen reads its starting value from this map and writes changes back
     * to it.
     */
    private final Map map;

    public EditorMapsRegenerationLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.regeneration", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Evaluated once while the view is prepared, from the engine the map has at that moment.
        // The toggle callback and the warnings below both use this captured value.
        boolean worldEditMissing = map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled();

        // The icon is a lime dye when regeneration is on and a gray dye when it is off, chosen
        // from the map's state when the view is prepared.
        EditableBoolean regenerationEnabledToggle = new EditableBoolean(
                SlotCompound.from(3, 4),
                this.createData(
                        map.isRegenerationEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                        Translatable.key("editor.maps.regeneration.enabled.title"),
                        Translatable.key("editor.maps.regeneration.enabled.description")
                ), label("enabled"), map.isRegenerationEnabled());

        regenerationEnabledToggle.setOnValueChange(value -> {
                    // Turning the toggle on while WorldEdit is absent only sends a message and
                    // redraws the view. Nothing is saved, so the map keeps regeneration off.
                    if (value && worldEditMissing) {
                        view.getViewer().sendMessage("§cCannot enable regeneration: WorldEdit/FAWE plugin is not installed.");
                        view.updateView();
                        return;
                    }

                    try {
                        // This check also runs when the toggle is switched off, so disabling can
                        // also trigger generateBlobFile when the data is absent.
                        boolean missing;

                        if (map.getRegenEngine() == RegenEngine.INTERNAL) {
                            // The INTERNAL engine needs saved regen state; a null from
                            // getStateOrNull counts as missing.
                            missing = Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) == null;
                        } else {
                            // The other engines need a clipboard. The future is waited on for up
                            // to 3 seconds; a timeout throws, which skips saving and reaches the
                            // catch below.
                            missing = Duels.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3L, TimeUnit.SECONDS) == null;
                        }

                        if (missing) {
                            view.getViewer().sendMessage(t("editor.messages.schematic.not-found"));
                            // The missing data is generated before the flag is saved, so the
                            // setting is never stored without a generation attempt.
                            Duels.getMapsManager().generateBlobFile(map);
                        }

                        map.setRegenerationEnabled(value);
                        Duels.getMapsManager().saveMap(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // String.valueOf turns a null exception message into the text null, so the
                        // placeholder is always filled.
                        view.getViewer().sendMessage(t("error-processing", "%message%", String.valueOf(e.getMessage())));
                    }
                });

        regenerationEnabledToggle.setFixedPosition(true);

        if (worldEditMissing) {
            // The supplier always returns true, so both warning lines show whenever WorldEdit was
            // found missing while the view was prepared.
            regenerationEnabledToggle.addWarning(() -> true, "§cWorldEdit/FAWE plugin is not installed.");
            regenerationEnabledToggle.addWarning(() -> true, "§cRegeneration cannot be enabled until it is.");
        }

        addComponent(view, regenerationEnabledToggle);

        // Gray panes with a blank-looking name act as filler at these two slots.
        addComponent(view, createComponent(createData(2, 2, Material.GRAY_STAINED_GLASS_PANE, "§a")));
        addComponent(view, createComponent(createData(3, 2, Material.GRAY_STAINED_GLASS_PANE, "§a")));

        addComponent(view, new EditableBoolean(
                SlotCompound.from(7, 2),
                this.createData(
                        Material.FIRE_CHARGE,
                        Translatable.key("editor.maps.regeneration.post-round.title"),
                        Translatable.key("editor.maps.regeneration.post-round.description")
                ), label("enabled"), map.isPostRoundRegeneration()).setOnValueChange(value -> {
            // Post-round regeneration is saved straight away, with no check for missing data.
            map.setPostRoundRegeneration(value);
            Duels.getMapsManager().saveMap(map);
        }));

        addComponent(view, new EditableBoolean(
                SlotCompound.from(8, 2),
                this.createData(
                        Material.MAGMA_CREAM,
                        Translatable.key("editor.maps.regeneration.pre-match.title"),
                        Translatable.key("editor.maps.regeneration.pre-match.description")
                ), label("enabled"), map.isPreMatchRegeneration()).setOnValueChange(value -> {
            // Pre-match regeneration is saved the same way, also without a data check.
            map.setPreMatchRegeneration(value);
            Duels.getMapsManager().saveMap(map);
        }));

        List<RegenEngine> availableEngines;

        // The LITE edition offers only WORLDEDIT; every other edition lists all RegenEngine
        // values.
        if(Duels.getEdition() == Edition.LITE) {
            availableEngines = Collections.singletonList(RegenEngine.WORLDEDIT);
        } else {
            availableEngines = Arrays.asList(RegenEngine.values());
        }

        addComponent(view, new EditableListSingleOption<>(SlotCompound.from(5, 2), this.createData(
                Material.NETHER_STAR,
                Translatable.key("editor.maps.regeneration.engine.title"),
                Translatable.key("editor.maps.regeneration.engine.description")),
                availableEngines,
                map.getRegenEngine())
                .setItemFormatter(option -> Translatable.literal(option == RegenEngine.WORLDEDIT ? "WorldEdit" : StringUtil.humanize(option)))
                .setOnOptionChange(option -> {
                    // The current engine is kept so it can be restored if any step below throws.
                    RegenEngine current = map.getRegenEngine();
                    try {
                        boolean missing;

                        // The check is made for the engine being chosen, not the current one:
                        // switching to INTERNAL looks for regen state, and any other choice looks
                        // for a clipboard.
                        if (option == RegenEngine.INTERNAL) {
                            missing = Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) == null;
                        } else {
                            missing = Duels.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3L, TimeUnit.SECONDS) == null;
                        }

                        // The new engine is set before generateBlobFile runs, so that call gets
                        // the map already carrying the chosen engine.
                        map.setRegenEngine(option);
                        if (missing) {
                            view.getViewer().sendMessage(t("editor.messages.schematic.not-found"));
                            Duels.getMapsManager().generateBlobFile(map);
                        }
                        Duels.getMapsManager().saveMap(map);
                    } catch (Exception e) {
                        // Restores the previous engine, so after a failure the map is left as it
                        // was and saveMap is never reached.
                        map.setRegenEngine(current);
                        e.printStackTrace();
                        view.getViewer().sendMessage(t("error-processing", "%message%", String.valueOf(e.getMessage())));
                    }
                }));

        addComponent(view, this.createComponent(SlotCompound.from(7, 4), this.createData(
                        ItemBuilder.of(Material.WOODEN_AXE)
                                .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.maps.regeneration.schematic.title"),
                        Translatable.key("editor.maps.regeneration.schematic.description")))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Regenerate schematic"), viewContext -> {
                    // This message is sent inside the click handler, before the scheduled work
                    // below runs.
                    view.getViewer().sendMessage(t("editor.messages.schematic.generating"));

                    // Generation is passed to the scheduler for the viewer with a delay argument
                    // of 1L instead of running inside the click handler. Failures are reported
                    // through the same error-processing message as the other controls.
                    Duels.getScheduler().runSync(view.getViewer(), () -> {
                        try {
                            Duels.getMapsManager().generateBlobFile(map);
                            view.getViewer().sendMessage(t("editor.messages.schematic.generated"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.getViewer().sendMessage(t("error-processing", "%message%", String.valueOf(e.getMessage())));
                        }
                    }, 1L);
                })
                .setFixedPosition(true));
    }
}
