package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A choice among options: the value is the index of the chosen one. A left click moves to the
 * next option that may be chosen, a right click to the previous one; the lore lists every option
 * with the chosen one marked.
 */
public class EditableListOption<T> extends EditableObject<AtomicInteger> {
    protected final List<T> options;
    private Function<T, Translatable> itemFormatter = option -> Translatable.literal(String.valueOf(option));
    private Predicate<T> itemSelection = option -> true;
    private Consumer<T> onOptionChange = option -> {
    };

    public EditableListOption(SlotCompound slot, ComponentData data, List<T> options, T current) {
        // A current value that is not among the options (indexOf gives -1) starts at index 0.
        super(slot, data, new AtomicInteger(Math.max(0, options.indexOf(current))));
        // Copied, so later changes to the caller's list cannot shift the stored index.
        this.options = new ArrayList<>(options);
        // The handler is given the option itself, not its index.
        setOnValueChange(index -> onOptionChange.accept(getCurrentOption()));
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Next option"), context -> move(context, 1));
        setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Previous option"), context -> move(context, -1));
    }

    private void move(ClickViewContext context, int direction) {
        if (options.isEmpty()) {
            return;
        }
        int index = getValue().get();
        // Each option is tried at most once, with the starting one tried last. When itemSelection
        // rejects every option, the value stays as it is.
        for (int tried = 0; tried < options.size(); tried++) {
            // floorMod keeps a backward step in range: from 0 with 4 options, -1 becomes 3.
            index = Math.floorMod(index + direction, options.size());
            if (itemSelection.test(options.get(index))) {
                if (setValue(new AtomicInteger(index), context.getViewer())) {
                    // Prepared again, so click actions that depend on the chosen option follow it.
                    onPrepare(context.getContainerView());
                    context.getContainerView().updateView();
                }
                return;
            }
        }
    }

    /**
     * Chooses the option at the index.
     */
    public boolean setValue(int index) {
        // The index is not checked against the range; getCurrentOption returns null when it falls
        // outside the list.
        return setValue(new AtomicInteger(index));
    }

    /**
     * The chosen option, or null when there are none.
     */
    public T getCurrentOption() {
        int index = getValue().get();
        // Guards against an index that does not fit the list, including an empty list.
        return index >= 0 && index < options.size() ? options.get(index) : null;
    }

    public List<T> getOptions() {
        // A copy, so callers cannot change the option list.
        return new ArrayList<>(options);
    }

    /**
     * How an option is named in the lore.
     */
    public EditableListOption<T> setItemFormatter(Function<T, Translatable> itemFormatter) {
        this.itemFormatter = itemFormatter;
        return this;
    }

    /**
     * Which options may be chosen; the others are skipped.
     */
    public EditableListOption<T> setItemSelection(Predicate<T> itemSelection) {
        this.itemSelection = itemSelection;
        return this;
    }

    public EditableListOption<T> setOnOptionChange(Consumer<T> onOptionChange) {
        this.onOptionChange = onOptionChange == null ? option -> {
        } : onOptionChange;
        return this;
    }

    /**
     * An option's name, in green when chosen.
     */
    public String getFormattedOption(T option, boolean selected) {
        String name = t(itemFormatter.apply(option))[0];
        return selected ? "§a" + name : name;
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        int chosen = getValue().get();
        for (int i = 0; i < options.size(); i++) {
            T option = options.get(i);
            // The chosen option is always green, even when itemSelection now rejects it. Other
            // options are gray when they can be chosen and dark gray when they cannot.
            if (i == chosen) {
                lines.add("§a▪ " + getFormattedOption(option, true));
            } else {
                lines.add((itemSelection.test(option) ? "§7▪ " : "§8▪ ") + getFormattedOption(option, false));
            }
        }
        return lines;
    }
}
