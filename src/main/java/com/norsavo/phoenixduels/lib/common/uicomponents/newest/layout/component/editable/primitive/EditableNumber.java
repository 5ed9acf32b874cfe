package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * A number: a left click adds one step, a right click takes one away, a shift-left click asks
 * for the exact value in chat. Whole numbers step by 1, decimal ones by 0.5; a value keeps the
 * kind of number it started as.
 */
public class EditableNumber extends EditableObject<Number> {
    /**
     * Shown under the label in the lore.
     */
    public EditableNumber(SlotCompound slot, ComponentData data, Translatable label, Number value) {
        this(slot, data, value);
        setLabel(label);
    }

    public EditableNumber(SlotCompound slot, ComponentData data, Number value) {
        super(slot, data, value);
        bindActions();
    }

    /**
     * A number kept in the view's data.
     */
    public EditableNumber(SlotCompound slot, ComponentData data, MutableData<Number> value) {
        super(slot, data, value);
        bindActions();
    }

    private void bindActions() {
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Increase"), context -> step(context, 1));
        setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Decrease"), context -> step(context, -1));
        setClickAction(ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Type a value"), context ->
                askForInput(context, format(getValue()), text -> {
                    try {
                        // The text is trimmed and a comma counts as the decimal point. "2,5" gives
                        // 2.5, which a whole-number value rounds to 3.
                        setValue(convert(Double.parseDouble(text.trim().replace(',', '.'))), context.getViewer());
                    } catch (NumberFormatException ex) {
                        tell(context.getViewer(), "§c\"" + text + "\" is not a number.");
                    }
                }));
    }

    private boolean isDecimal() {
        Number current = getValue();
        // Only Double and Float are decimal. Integer, Long and null step by 1, so a null value
        // becomes an Integer.
        return current instanceof Double || current instanceof Float;
    }

    private void step(ClickViewContext context, int direction) {
        // A null value counts as 0, so the first left click gives 1.
        double current = getValue() == null ? 0 : getValue().doubleValue();
        // Examples: a double 2.5 becomes 3.0 on a left click, and an int 4 becomes 3 on a right
        // click.
        if (setValue(convert(current + direction * (isDecimal() ? 0.5 : 1)), context.getViewer())) {
            context.getContainerView().updateView();
        }
    }

    /**
     * The number as the kind the value started as.
     */
    private Number convert(double number) {
        if (isDecimal()) {
            return number;
        }
        Number current = getValue();
        if (current instanceof Long) {
            // Math.round(double) already returns a long.
            return Math.round(number);
        }
        // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2, before the result is
        // narrowed to int.
        return (int) Math.round(number);
    }

    @Override
    public boolean setValue(Number newValue, org.bukkit.entity.Player player) {
        // Values set from outside are converted too, by truncation instead of rounding: a
        // whole-number component given 7.9 stores 7.
        Number converted = newValue == null || isDecimal() ? newValue
                : getValue() instanceof Long ? (Number) newValue.longValue() : (Number) newValue.intValue();
        return super.setValue(converted, player);
    }
}
