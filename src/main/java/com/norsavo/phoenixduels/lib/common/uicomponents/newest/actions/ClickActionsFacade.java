package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a component's click actions under its lore.
 */
public final class ClickActionsFacade {

    private ClickActionsFacade() {
    }

    public static List<String> applyActions(ContainerLayout layout, List<String> lore, ClickAction... actions) {
        return applyActions(layout, lore, Arrays.asList(actions));
    }

    /**
     * A copy of the lore followed by a blank line and one "Click: action." line per action, the
     * action's text translated by the layout; the lore alone when there are no actions.
     */
    public static List<String> applyActions(ContainerLayout layout, List<String> lore, List<ClickAction> actions) {
        // A copy, so the caller's lore is never changed. Null lore counts as empty.
        List<String> result = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
        if (actions == null || actions.isEmpty()) {
            return result;
        }
        // A blank line separates lore and actions, added only when there is an action.
        result.add("");
        for (ClickAction action : actions) {
            result.add(format(layout, action));
        }
        return result;
    }

    /**
     * One action's lore line, for example "§6Left-Click: §eNavigate."
     */
    public static String format(ContainerLayout layout, ClickAction action) {
        // Only the first line of the translated label is used.
        String text = layout.t(action.getLabel())[0];
        if (action.getVerb() != null) {
            text = action.getVerb() + " " + text;
        }
        // A text already ending in "." gets no second one. Example: EDIT(LEFT, "Name") gives
        // "§6Left-Click: §eEdit Name."
        if (!text.endsWith(".")) {
            text = text + ".";
        }
        return "§6" + action.getClickType().getDisplayName() + ": §e" + text;
    }
}
