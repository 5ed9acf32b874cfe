package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A list of texts: a left click adds a line typed in chat, a right click removes the last line,
 * a shift-right click empties the list. A Bedrock player edits the whole list in one form.
 */
public class EditableStringList extends EditableObject<List<String>> {
    /** What the lines are, named in the lore above them. */
    protected final Translatable displayType;

    /**
     * The label names the list in the lore.
     */
    public EditableStringList(SlotCompound slot, ComponentData data, Translatable label, List<String> value) {
        // The given list is copied, and null starts an empty list.
        super(slot, data, value == null ? new ArrayList<>() : new ArrayList<>(value));
        this.displayType = label;
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add line"), context -> {
            Player player = context.getViewer();
            ContainerView view = context.getContainerView();
            String title = t(getData().getTitle())[0];
            // A Bedrock player edits the whole list in one form instead of adding a single line
            // through chat.
            if (BedrockClicks.isBedrock(player)) {
                player.closeInventory();
                // When askList returns false, the code falls through to chat input. When the form
                // reports null entries, the list is left unchanged. The view is reopened in both
                // cases.
                if (BedrockClicks.askList(player, title, title, "", lines(), entries -> {
                    if (entries != null) {
                        setValue(new ArrayList<>(entries), player);
                    }
                    reopen(view);
                })) {
                    return;
                }
            }
            askForInput(context, "", text -> {
                // Built on a copy and set as a new value, because getValue returns a copy and
                // changes made to it directly would be lost.
                List<String> changed = lines();
                changed.add(text);
                setValue(changed, player);
            });
        });
        setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove last line"), context -> {
            List<String> changed = lines();
            // An empty list is left alone, so no value change is reported.
            if (!changed.isEmpty()) {
                changed.remove(changed.size() - 1);
                if (setValue(changed, context.getViewer())) {
                    context.getContainerView().updateView();
                }
            }
        });
        setClickAction(ClickAction.legacy(ClickAction.ClickType.SHIFT_RIGHT, "Clear"), context -> {
            if (setValue(new ArrayList<>(), context.getViewer())) {
                context.getContainerView().updateView();
            }
        });
    }

    private List<String> lines() {
        return new ArrayList<>(getValue());
    }

    /**
     * A copy of the lines (empty when there are none); changing it does not change the list.
     */
    @Override
    public Lines getValue() {
        List<String> value = super.getValue();
        // A null stored value reads as an empty Lines.
        return value == null ? new Lines() : new Lines(value);
    }

    /**
     * The lines of a list, also readable as a whole through {@link #get()}.
     */
    public static class Lines extends ArrayList<String> {
        public Lines() {
        }

        public Lines(List<String> lines) {
            super(lines);
        }

        public List<String> get() {
            // Returns this object, not another copy.
            return this;
        }
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lines = new ArrayList<>();
        List<String> value = lines();
        if (displayType != null) {
            lines.add("§f" + t(displayType)[0] + ":");
        }
        if (value.isEmpty()) {
            lines.add("§7(Empty)");
        }
        for (String line : value) {
            lines.add("§7- §f" + line);
        }
        return lines;
    }
}
