/*
 * Keeps a multi-select value as a raw List, alongside its own copy of the options and a cursor
 * index. Left clicks advance the cursor with wrap-around. Right clicks rebuild the whole selection
 * with the cursor's option toggled and pass it to setValue. Every value change is forwarded to
 * onOptionChange as a fresh copy, and getRenderDisplay draws one lore line per option from the
 * same cursor and selection.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A choice of any number of options: a left click moves the cursor to the next option, a right
 * click selects or unselects the option under the cursor. The value is the selected options, in
 * the order of the option list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EditableListMultiOption extends EditableObject<List> {
    private final List<Object> options;
    // An index into options; starts at 0 and is only read when options is non-empty.
    private int cursor;
    private Function<Object, Translatable> itemFormatter = option -> Translatable.literal(String.valueOf(option));
    private Consumer<List> onOptionChange = selected -> {
    };

    public EditableListMultiOption(SlotCompound slot, ComponentData data, List<?> options, List<?> selected) {
        super(slot, data, selected == null ? new ArrayList<>() : new ArrayList<>(selected));
        this.options = new ArrayList<>(options);
        // The listener gets its own copy, so changes it makes do not reach the stored value.
        setOnValueChange(value -> onOptionChange.accept(new ArrayList<>(value)));
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Next option"), context -> {
            if (!this.options.isEmpty()) {
                // Wraps around: with three options, cursor 2 goes to 0.
                cursor = (cursor + 1) % this.options.size();
                context.getContainerView().updateView();
            }
        });
        setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Select or unselect"), context -> {
            if (this.options.isEmpty()) {
                return;
            }
            Object option = this.options.get(cursor);
            // The new list follows option order and keeps only listed options. Example: with
            // options A, B, C, selected C and A, and the cursor on B, the result is A, B, C.
            List<Object> chosen = new ArrayList<>();
            for (Object candidate : this.options) {
                boolean selectedNow = getValue().contains(candidate);
                if (candidate.equals(option) ? !selectedNow : selectedNow) {
                    chosen.add(candidate);
                }
            }
            if (setValue(chosen, context.getViewer())) {
                context.getContainerView().updateView();
            }
        });
    }

    public EditableListMultiOption setItemFormatter(Function<Object, Translatable> itemFormatter) {
        this.itemFormatter = itemFormatter;
        return this;
    }

    /**
     * Gets a copy of the selected options after each change.
     */
    public EditableListMultiOption setOnOptionChange(Consumer<List> onOptionChange) {
        // Null installs a no-op, so the value-change hook never calls a null consumer.
        this.onOptionChange = onOptionChange == null ? selected -> {
        } : onOptionChange;
        return this;
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            Object option = options.get(i);
            boolean selected = getValue().contains(option);
            String name = t(itemFormatter.apply(option))[0];
            // Example: with the cursor on a selected option named Red, the line is "§e» §a■
            // §aRed"; lines without the cursor start with "§7  " instead.
            lines.add((i == cursor ? "§e» " : "§7  ") + (selected ? "§a■ " : "§8□ ") + (selected ? "§a" : "§7") + name);
        }
        return lines;
    }
}
