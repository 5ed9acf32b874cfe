package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

/**
 * A switch: a left click turns it on or off. The lore shows "label: yes/no".
 */
public class EditableBoolean extends EditableObject<Boolean> {
    private final Translatable label;

    public EditableBoolean(SlotCompound slot, ComponentData data, Translatable label, boolean value) {
        super(slot, data, value);
        this.label = label;
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Switch state"), context -> {
            if (setValue(!Boolean.TRUE.equals(getValue()), context.getViewer())) {
                context.getContainerView().updateView();
            }
        });
    }

    @Override
    public String format(Boolean shown) {
        return Boolean.TRUE.equals(shown) ? "§a" + t(Translatable.label("yes-word"))[0] : "§c" + t(Translatable.label("no-word"))[0];
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        lines.add("§f" + t(label)[0] + ": " + format(getValue()));
        return lines;
    }
}
