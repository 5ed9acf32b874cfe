/*
 * Collects a title action in a menu: prepareFields lays out two text fields and three number
 * fields keyed by name. getArguments reads them back by those keys as title, subtitle, fade-in,
 * stay and fade-out, in that order.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

/**
 * Builds a title action: title, subtitle, and the fade-in, stay and fade-out ticks.
 */
public class TitleActionBuilderLayout extends ActionBuilderLayout {

    public TitleActionBuilderLayout(ActionBuilderRegistry.ActionReceiver parent, ActionType type) {
        super(parent, type);
    }

    @Override
    protected void prepareFields(ContainerView view) {
        addText(view, 2, "title", Material.OAK_SIGN, "Title", "");
        addText(view, 3, "subtitle", Material.PAPER, "Subtitle", "");
        addNumber(view, 5, "fade-in", Material.CLOCK, "Fade in", 10);
        addNumber(view, 6, "stay", Material.CLOCK, "Stay", 70);
        addNumber(view, 7, "fade-out", Material.CLOCK, "Fade out", 20);
    }

    @Override
    protected List<String> getArguments(ContainerView view) {
        String title = argument(view, "title", "");
        // Only the title is required: an empty one yields null, while an empty subtitle is kept as
        // an empty string; untouched timings fall back to 10, 70 and 20, matching the field
        // defaults.
        return title.isEmpty() ? null : Arrays.asList(title, argument(view, "subtitle", ""),
                argument(view, "fade-in", "10"), argument(view, "stay", "70"), argument(view, "fade-out", "20"));
    }
}
