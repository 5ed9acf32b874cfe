package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import lombok.Getter;

/**
 * A button that opens another layout on a left click, from the current view (so going back from
 * there can return to it).
 */
public class NavigableComponent extends ClickableComponent<NavigableComponent> {
    @Getter
    private final ContainerLayout target;

    public NavigableComponent(SlotCompound slot, ComponentData data, ContainerLayout target) {
        super(slot, data);
        this.target = target;
        // The action opens the target from the clicked view, so that view is the one the target
        // can go back to.
        setClickAction(ClickAction.NAVIGATE, context -> target.open(context.getContainerView()));
    }

    public NavigableComponent(ComponentData data, ContainerLayout target) {
        // The slot compound is built from the data's single slot.
        this(new SlotCompound(data.getSlot()), data, target);
    }
}
