/*
 * Edits a map's display icon and display name, writing each change to the map and persisting it at
 * once through save. save registers a map that is not yet registered and otherwise saves it, so
 * both edits also work for a map that is still being created.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapDisplayLayout extends EditorFacade.EditorLayout {

    private final Map map;

    public EditorMapDisplayLayout(Map map, EditorFacade.EditorLayout parent) {
        // Unlike the other map layouts, the title here is a fixed literal rather than a
        // translation key.
        super("Editor > Maps > Map > Display", parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableIcon(
            SlotCompound.from(3, 2),
            createData(
                Material.AIR,
                Translatable.key("editor.maps.display-item.title"),
                Translatable.key("editor.maps.display-item.description")),
            map.getDisplayIcon())
            .setOnValueChange((value) -> {
                // The map stores a clone of the value, not the object the component handed over.
                map.setDisplayIcon(value.clone());
                save(view);
            }));

        addComponent(view, new EditableString(
            SlotCompound.from(5, 2),
            createData(
                Material.PAPER,
                Translatable.key("editor.maps.display-name.title"),
                Translatable.key("editor.maps.display-name.description")),
            map.getDisplayName())
            .setOnValueChange((value) -> {
                map.setDisplayName(value);
                save(view);
            }));
    }

    /**
     * The change has already been applied to the map in memory; if registering or saving throws,
     * the error is shown to the viewer and the in-memory edit stays.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            if (!map.isRegistered()) {
                manager.registerMap(map, true);
            }
            else {
                manager.saveMap(map);
            }
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
