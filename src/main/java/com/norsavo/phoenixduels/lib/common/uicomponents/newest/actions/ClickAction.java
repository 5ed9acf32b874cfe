package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import lombok.Getter;

/**
 * What a kind of click does on a menu item, shown in the item's lore as
 * "Left-Click: Navigate." (the click, then the action's text).
 */
@Getter
public class ClickAction {
    /**
     * No verb, so the lore reads "Left-Click: Navigate."
     */
    public static final ClickAction NAVIGATE = legacy(ClickType.LEFT, "Navigate");
    public static final ClickAction RELOAD = legacy(ClickType.LEFT, "Reload");

    private final ClickType clickType;
    /** A verb put before the label ("Edit", "Remove"...), or null. */
    private final String verb;
    private final Translatable label;

    /**
     * A public action has no verb, so the label is the whole text.
     */
    public ClickAction(ClickType clickType, Translatable label) {
        this(clickType, null, label);
    }

    private ClickAction(ClickType clickType, String verb, Translatable label) {
        this.clickType = clickType;
        this.verb = verb;
        this.label = label;
    }

    /**
     * An action whose text is given as it is.
     */
    public static ClickAction legacy(ClickType clickType, String text) {
        return new ClickAction(clickType, Translatable.literal(text));
    }

    /**
     * The verb factories keep the verb literal. Only the label is translated.
     */
    public static ClickAction ADD(ClickType clickType, Translatable label) {
        return new ClickAction(clickType, "Add", label);
    }

    public static ClickAction CHOOSE(ClickType clickType, Translatable label) {
        return new ClickAction(clickType, "Choose", label);
    }

    /**
     * Example: EDIT(LEFT, "name") reads "Left-Click: Edit name."
     */
    public static ClickAction EDIT(ClickType clickType, Translatable label) {
        return new ClickAction(clickType, "Edit", label);
    }

    public static ClickAction REMOVE(ClickType clickType, Translatable label) {
        return new ClickAction(clickType, "Remove", label);
    }

    public static ClickAction SELECT(ClickType clickType, Translatable label) {
        return new ClickAction(clickType, "Select", label);
    }

    public static ClickAction SWAP(ClickType clickType, Translatable label) {
        return new ClickAction(clickType, "Swap", label);
    }

    /**
     * The same action on another kind of click.
     */
    public ClickAction withClickType(ClickType clickType) {
        // Actions are immutable, so this makes a new one with the same verb and label.
        return new ClickAction(clickType, verb, label);
    }

    /**
     * The kinds of click an action can answer to.
     */
    public enum ClickType {
        LEFT("Left-Click"),
        RIGHT("Right-Click"),
        SHIFT_LEFT("Shift-Left-Click"),
        SHIFT_RIGHT("Shift-Right-Click"),
        LEFT_AND_RIGHT("Left/Right-Click"),
        DROP("Drop");

        /**
         * The text put before the colon in the lore line.
         */
        @Getter
        private final String displayName;

        ClickType(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Whether the click in the context is of this kind. LEFT and RIGHT take only plain clicks.
         */
        public boolean matches(ClickViewContext context) {
            org.bukkit.event.inventory.ClickType click = context.getClick();
            switch (this) {
                case LEFT:
                    // Only a plain left click. Shift-left needs SHIFT_LEFT, so LEFT and SHIFT_LEFT
                    // never both match.
                    return click == org.bukkit.event.inventory.ClickType.LEFT;
                case RIGHT:
                    return click == org.bukkit.event.inventory.ClickType.RIGHT;
                case SHIFT_LEFT:
                    return click == org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
                case SHIFT_RIGHT:
                    return click == org.bukkit.event.inventory.ClickType.SHIFT_RIGHT;
                case LEFT_AND_RIGHT:
                    // Plain left or right only. Shift variants do not count.
                    return click == org.bukkit.event.inventory.ClickType.LEFT || click == org.bukkit.event.inventory.ClickType.RIGHT;
                case DROP:
                    // Both drop and Ctrl-drop (the whole stack) count.
                    return click == org.bukkit.event.inventory.ClickType.DROP || click == org.bukkit.event.inventory.ClickType.CONTROL_DROP;
                default:
                    return false;
            }
        }
    }
}
