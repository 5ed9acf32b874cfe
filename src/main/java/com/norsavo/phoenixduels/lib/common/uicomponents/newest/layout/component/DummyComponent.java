package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

/**
 * A component that shows its data and does only the click actions given to it.
 */
public class DummyComponent extends ClickableComponent<DummyComponent> {

    /**
     * No click action is set here, so only the actions later added through ClickableComponent run.
     */
    public DummyComponent(SlotCompound slot, ComponentData data) {
        super(slot, data);
    }

    public DummyComponent(ComponentData data) {
        super(data);
    }
}
