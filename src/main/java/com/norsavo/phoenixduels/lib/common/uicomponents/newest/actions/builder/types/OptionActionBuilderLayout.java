/*
 * Builds a one-argument action whose value is picked from a list the supplier gives each time the
 * fields are prepared. The list is stored in the view's metadata. getArguments then reads back the
 * same choices the field showed rather than a new supplier result.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Material;

/**
 * Builds an action whose one argument is chosen among options read when the builder opens
 * (a menu name, say).
 */
public class OptionActionBuilderLayout extends ActionBuilderLayout {
    private final Material icon;
    private final Translatable label;
    /**
     * Called on every prepare, so the choices reflect the data at that moment.
     */
    private final Supplier<List<String>> options;

    public OptionActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type, Material icon,
                                     Translatable label, Supplier<List<String>> options) {
        super(parent, type);
        this.icon = icon;
        this.label = label;
        this.options = options;
    }

    @Override
    protected void prepareFields(ContainerView view) {
        List<String> choices = options.get();
        view.setMetadata("action-builder.options", choices, false);
        // The label is translated by this layout, and its first line becomes the field's title.
        addOption(view, 5, "option", icon, t(label)[0], choices);
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        List<String> choices = view.getMetadata("action-builder.options", Collections.<String>emptyList());
        // An empty list placed no field, so null makes confirm refuse with a warning.
        if (choices.isEmpty()) {
            return null;
        }
        // An untouched field yields the first choice, as addOption shows it.
        return Collections.singletonList(argument(view, "option", choices.get(0)));
    }
}
