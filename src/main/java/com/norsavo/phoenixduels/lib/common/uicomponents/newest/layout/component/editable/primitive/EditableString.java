/*
 * Holds a String value whose left click starts a chat prompt; the typed text goes straight to
 * setValue for the clicking player.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * A text: a left click asks for the new text in chat.
 */
public class EditableString extends EditableObject<String> {

    /**
     * Shown under the label in the lore.
     */
    public EditableString(SlotCompound slot, ComponentData data, Translatable label, String value) {
        this(slot, data, value);
        // Set after the delegating constructor has already bound the click action.
        setLabel(label);
    }

    public EditableString(SlotCompound slot, ComponentData data, String value) {
        super(slot, data, value);
        // The current text is given to the prompt, and the answer is stored with no trimming or
        // checks here.
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Change value"), context ->
                askForInput(context, getValue(), text -> setValue(text, context.getViewer())));
    }
}
