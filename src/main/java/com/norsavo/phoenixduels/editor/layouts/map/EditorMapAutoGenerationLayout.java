/*
 * Edits a map's arena auto-generation settings: an on/off toggle, a minimum spacing number, and a
 * link to a world selection screen. The toggle and spacing write to the map and persist it through
 * saveMap on every change. The world is chosen in EditorSelectWorldLayout, which receives this
 * layout as its parent.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorMapAutoGenerationLayout extends EditorFacade.EditorLayout {
    private final Map map;

    public EditorMapAutoGenerationLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.auto-generation", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        String world = map.getAutoGenerationWorldName();
        // A null or empty world name is shown as "Not set" in the world item's description.
        String worldDisplay = world == null || world.isEmpty() ? "Not set" : world;

        // The dye is picked when the view is prepared: lime when auto-generation is enabled, gray
        // when it is disabled.
        addComponent(view, new EditableBoolean(
            SlotCompound.from(3, 4),
            createData(
                map.isAutoGenerationEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                Translatable.key("editor.maps.auto-generation.enabled.title"),
                Translatable.key("editor.maps.auto-generation.enabled.description")),
            label("enabled"),
            map.isAutoGenerationEnabled())
            .setOnValueChange(value -> {
                map.setAutoGenerationEnabled(value);
                Duels.getMapsManager().saveMap(map);
            })
            .setFixedPosition(true));

        addComponent(view, new EditableNumber(
            SlotCompound.from(4, 2),
            createData(
                Material.PAINTING,
                Translatable.key("editor.maps.auto-generation.spacing.title"),
                Translatable.key("editor.maps.auto-generation.spacing.description")),
            map.getAutoGenerationMinSpacing())
            .addModifier(ObjectModifiers.POSITIVE_NUMBER)
            .setOnValueChange(value -> {
                map.setAutoGenerationMinSpacing(value.intValue());
                Duels.getMapsManager().saveMap(map);
            }));

        addComponent(view, new DummyComponent(
            SlotCompound.from(6, 2),
            createData(
                Material.HOPPER_MINECART,
                Translatable.key("editor.maps.auto-generation.world.title"),
                Translatable.key("editor.maps.auto-generation.world.description", "%world%", worldDisplay)))
            .setClickAction(ClickAction.NAVIGATE, (context) -> new EditorSelectWorldLayout(map, this).open(context.getViewer())));
    }
}
