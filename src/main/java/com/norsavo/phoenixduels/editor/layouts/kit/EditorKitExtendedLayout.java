/*
 * Builds the extended-kit page: a toggle and a number for the kit's extended settings, each
 * written to the kit and saved on every change. Then, only when an ExtendedKitProvider is found,
 * it adds a link to the provider's categories editor and a button that opens the provider's item
 * editor. That editor is given a callback that reopens this page for the same viewer, so finishing
 * there lands back here.
 */
package com.norsavo.phoenixduels.editor.layouts.kit;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.KitFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.kits.ExtendedKitProvider;
import com.norsavo.phoenixduels.managers.kits.ExtendedKits;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * Editor page of the kit's extended part (extra items players may add from the Player Kits
 * categories): whether it is on, how many extra items are allowed, and the provider's editors
 * for the categories and the items. Only reached while {@link ExtendedKits#isAvailable()}.
 */
public class EditorKitExtendedLayout extends EditorFacade.EditorLayout {

    /**
     * The kit being edited; all components on this page read from it and write back to it.
     */
    private final Kit kit;

    /**
     * The first argument is the path string handed to EditorLayout, and parent is the kit page
     * this was opened from.
     */
    public EditorKitExtendedLayout(Kit kit, EditorFacade.EditorLayout parent) {
        super("Editor > Kits > Kit > Extended", parent);
        this.kit = kit;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The dye is picked when the page is prepared: LIME_DYE when the kit is already extended,
        // GRAY_DYE when not. Toggling the value does not swap it until the page is prepared again.
        addComponent(view, new EditableBoolean(SlotCompound.from(2, 2),
                createData(kit.isExtended() ? Material.LIME_DYE : Material.GRAY_DYE, Translatable.literal("§aExtended Kit"),
                        Translatable.literal(Lists.newArrayList("§7Whether players may add extra", "§7items to this kit."))),
                label("enabled"), kit.isExtended())
                .setOnValueChange(value -> {
                    kit.setExtended(value);
                    KitFacade.saveKit(kit, view);
                }));

        // The number starts at the kit's current limit, and the GREATHER_THEN_ONE modifier is
        // attached before the change callback.
        addComponent(view, new EditableNumber(SlotCompound.from(4, 2),
                createData(Material.HOPPER, Translatable.literal("§aMax Items"),
                        Translatable.literal(Lists.newArrayList("§7How many extra items a", "§7player may add."))),
                kit.getExtendedMaxItems())
                .addModifier(ObjectModifiers.GREATHER_THEN_ONE)
                .setOnValueChange(value -> {
                    // The value arrives as a Number and intValue drops any fraction, so 4.7 would
                    // be stored as 4.
                    kit.setExtendedMaxItems(value.intValue());
                    KitFacade.saveKit(kit, view);
                }));

        // The provider is fetched again on every prepare rather than kept in a field, so its
        // absence is noticed each time the page is built.
        ExtendedKitProvider provider = ExtendedKits.getProvider();
        // The provider may have gone away since the kit page was built; then only the settings
        // above are shown.
        if (provider == null)
            return;

        // The selected count is read once while the page is built. For example, a kit with 3
        // categories shows "Selected: 3" until the page is prepared again.
        addComponent(view, new NavigableComponent(SlotCompound.from(6, 2),
                createData(Material.BOOK, Translatable.literal("§aCategories"),
                        Translatable.literal(Lists.newArrayList("§7The Player Kits categories", "§7players may pick from.",
                                "", String.format("§7Selected: §e%d", kit.getExtendedCategories().size())))),
                provider.createCategoriesEditor(kit, this)));

        // The click hands openEditor the clicking viewer, the kit and a Runnable that calls open
        // on this layout. It uses the provider captured above, not a fresh lookup.
        addComponent(view, createComponent(SlotCompound.from(8, 2),
                createData(Material.CHEST, Translatable.literal("§aExtended Items"),
                        Translatable.literal(Lists.newArrayList("§7Edit the extra items", "§7of this kit."))),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit items")),
                context -> provider.openEditor(context.getViewer(), kit, () -> open(context.getViewer()))));
    }
}
