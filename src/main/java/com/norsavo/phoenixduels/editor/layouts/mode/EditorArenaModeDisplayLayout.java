/*
 * Edits how a Mode is presented: its display icon, display name and description lines. onPrepare
 * adds three editable components seeded from the mode's getters. Each change handler writes the
 * new value into the mode and then calls ModeFacade.saveMode with the current view, so every edit
 * is persisted as soon as it is made. The layout title is passed as a literal string rather than a
 * Translatable key.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import org.bukkit.Material;

public class EditorArenaModeDisplayLayout extends EditorFacade.EditorLayout {

    /**
     * The Mode shared with the layout that opened this one; edits here change that same instance.
     */
    private final Mode mode;

    public EditorArenaModeDisplayLayout(Mode mode, EditorFacade.EditorLayout parent) {
        // A literal breadcrumb string, unlike the translation keys used for titles in the other
        // editor layouts shown.
        super("Editor > Modes > Mode > Display", parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Material.AIR is given as the base item for the component data, while the mode's current
        // icon is passed as the editable value.
        addComponent(view, new EditableIcon(
                        SlotCompound.from(3, 2),
                        createData(
                                Material.AIR,
                                Translatable.key("editor.modes.display-item.title"),
                                Translatable.key("editor.modes.display-item.description")
                        ),
                        mode.getDisplayIcon()
                ).setOnValueChange(value -> {
                    // Cloning keeps the stored icon separate from the object the component handed
                    // over, so later changes to that object do not reach the mode.
                    mode.setDisplayIcon(value.clone());
                    ModeFacade.saveMode(mode, view);
                })
        );

        // Placed at (5,2), between the icon at (3,2) and the description at (7,2).
        addComponent(view, new EditableString(
                        SlotCompound.from(5, 2),
                        createData(
                                Material.PAPER,
                                Translatable.key("editor.modes.display-name.title"),
                                Translatable.key("editor.modes.display-name.description")
                        ),
                        mode.getDisplayName()
                ).setOnValueChange(value -> {
                    // The name is stored as the component delivers it, with no modifier applied,
                    // unlike the identifier editor in the main mode layout.
                    mode.setDisplayName(value);
                    ModeFacade.saveMode(mode, view);
                })
        );

        // Materials.orElse supplies PAPER as the alternative to GLOBE_BANNER_PATTERN, and the item
        // flags from Constants are added to the icon. Each entry of the list is labelled "line".
        addComponent(view, new EditableStringList(
                        SlotCompound.from(7, 2),
                        createData(
                                ItemBuilder.of(Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER)).addItemFlags(Constants.ITEM_FLAGS),
                                Translatable.key("editor.modes.display-description.title"),
                                Translatable.key("editor.modes.display-description.description")
                        ),
                        label("line"),
                        mode.getDisplayDescription()
                ).setOnValueChange(value -> {
                    // The whole list replaces the previous description on each change, not just
                    // the edited line.
                    mode.setDisplayDescription(value);
                    ModeFacade.saveMode(mode, view);
                })
        );
    }

}
