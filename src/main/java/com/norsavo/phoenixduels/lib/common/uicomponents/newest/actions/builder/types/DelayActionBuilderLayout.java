/*
 * Builds a delay action from one number field holding the ticks.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;

/**
 * Builds a delay: how many ticks the following actions wait.
 */
public class DelayActionBuilderLayout extends ActionBuilderLayout {

    public DelayActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        // The Integer default makes the stored text parse back as an int.
        addNumber(view, 5, "ticks", Material.CLOCK, "Ticks", 20);
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        // Never null, so Add always succeeds; an untouched field gives "20", the same as the
        // field's default.
        return Collections.singletonList(argument(view, "ticks", "20"));
    }
}
