/*
 * Narrows the lore of the cycling option component to a single line naming the chosen option;
 * clicks, skipping and index handling all come from EditableListOption.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of one option, cycled by clicks, whose lore shows only the chosen option.
 */
public class EditableListSingleOption<T> extends EditableListOption<T> {

    public EditableListSingleOption(SlotCompound slot, ComponentData data, List<T> options, T current) {
        super(slot, data, options, current);
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        T current = getCurrentOption();
        // With no options, or an index out of range, getCurrentOption is null and the line reads
        // None.
        lines.add("§fSelected: " + (current == null ? "§7None" : getFormattedOption(current, true)));
        return lines;
    }
}
