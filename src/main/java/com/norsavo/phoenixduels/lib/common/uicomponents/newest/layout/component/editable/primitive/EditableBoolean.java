package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A switch: a left click turns it on or off. The lore shows "label: yes/no".
 */
public class EditableBoolean extends EditableObject<Boolean> {
    private final Translatable label;
    /** Where the state is read each time, when it is not held by the component. */
    private BooleanSupplier state;

    public EditableBoolean(SlotCompound slot, ComponentData data, Translatable label, boolean value) {
        super(slot, data, value);
        this.label = label;
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Switch state"), context -> {
            // Null counts as off, so the first click turns the switch on.
            if (setValue(!Boolean.TRUE.equals(getValue()), context.getViewer())) {
                context.getContainerView().updateView();
            }
        });
    }

    /**
     * A switch at the data's slot whose state is read from the supplier each time; a click
     * tells the value-change handler the opposite state.
     */
    public EditableBoolean(ComponentData data, Translatable label, BooleanSupplier state) {
        // The supplier is read once here to give the parent a starting value; the slot comes from
        // the data.
        this(new SlotCompound(data.getSlot()), data, label, state.getAsBoolean());
        // Assigned after the parent constructor, so from now on getValue and the click action read
        // the supplier.
        this.state = state;
    }

    @Override
    public Boolean getValue() {
        return state != null ? state.getAsBoolean() : super.getValue();
    }

    @Override
    public String format(Boolean shown) {
        // Anything but TRUE, including null, shows the "no" word.
        return Boolean.TRUE.equals(shown) ? "§a" + t(Translatable.label("yes-word"))[0] : "§c" + t(Translatable.label("no-word"))[0];
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        lines.add("§f" + t(label)[0] + ": " + format(getValue()));
        return lines;
    }
}
