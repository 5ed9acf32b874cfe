/*
 * Shows two editable slots on the kit's display page, the icon and the name, each seeded with the
 * kit's current value. Every change is written straight into the kit and then saved through
 * KitFacade.saveKit with the open view, so there is no separate save step and each edit is saved
 * on its own.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * Editor page for the kit's display item and display name.
 */
public class EditorKitDisplayLayout extends EditorFacade.EditorLayout {

    /**
     * The kit being edited; both callbacks change this same instance before saving it.
     */
    private final Kit kit;

    /**
     * The first argument is the path string handed to EditorLayout, and parent is the layout this
     * page was opened from.
     */
    public EditorKitDisplayLayout(Kit kit, EditorFacade.EditorLayout parent) {
        super("Editor > Kits > Kit > Display", parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // AIR is only the placeholder material in the slot data; the value shown is the kit's
        // current display icon.
        addComponent(view, new EditableIcon(SlotCompound.from(3, 2),
                createData(Material.AIR, Translatable.literal("§aDisplay Item"),
                        Translatable.literal(Lists.newArrayList("§7The item shown in menus."))),
                kit.getDisplayIcon())
                .setOnValueChange(value -> {
                    // A copy is stored, so later changes to the editor's item do not reach the kit.
                    kit.setDisplayIcon(value.clone());
                    // Saving inside the callback means every accepted change is stored at once,
                    // not when the page closes.
                    KitFacade.saveKit(kit, view);
                }));

        addComponent(view, new EditableString(SlotCompound.from(5, 2),
                createData(Material.PAPER, Translatable.literal("§aDisplay Name"),
                        Translatable.literal(Lists.newArrayList("§7The name shown to players."))),
                kit.getDisplayName())
                .setOnValueChange(value -> {
                    // The name is stored as given; nothing here trims it or checks for empty text.
                    kit.setDisplayName(value);
                    KitFacade.saveKit(kit, view);
                }));
    }
}
