/*
 * Edits a stored Location from inside a menu. Each constructor stores the value, then calls
 * bindActions to register two clicks. The define click copies the viewer's current position
 * through setValue and redraws the view if it is still open. A right click closes the menu and
 * passes the stored position to the plugin scheduler's teleport. format renders the value as a
 * world name plus coordinates.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import org.bukkit.Location;

/**
 * A position: a click (a shift-left click for {@link ActionType#SHIFT_TO_DEFINE}) takes the
 * clicking player's own position, a right click takes the player there.
 */
public class EditableLocation extends EditableObject<Location> {

    public EditableLocation(SlotCompound slot, ComponentData data, Location value) {
        // Defaults to a plain left click for taking the position.
        this(slot, data, ActionType.CLICK_TO_DEFINE, value);
    }

    public EditableLocation(SlotCompound slot, ComponentData data, ActionType actionType, Location value) {
        super(slot, data, value);
        bindActions(actionType);
    }

    public EditableLocation(SlotCompound slot, ComponentData data, ActionType actionType, MutableData<Location> value) {
        super(slot, data, value);
        bindActions(actionType);
    }

    private void bindActions(ActionType actionType) {
        // The define click depends on actionType: SHIFT_TO_DEFINE binds SHIFT_LEFT, and any other
        // value, null included, binds LEFT; the teleport click is always RIGHT.
        ClickAction.ClickType define = actionType == ActionType.SHIFT_TO_DEFINE ? ClickAction.ClickType.SHIFT_LEFT : ClickAction.ClickType.LEFT;
        setClickAction(ClickAction.legacy(define, "Set to your position"), this::define);
        setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Teleport"), context -> {
            Location location = getValue();
            // With no stored position or no plugin, the right click does nothing and the menu
            // stays open.
            if (location != null && UiComponents.getPlugin() != null) {
                context.getViewer().closeInventory();
                UiComponents.getPlugin().getScheduler().teleport(context.getViewer(), location);
            }
        });
    }

    private void define(ClickViewContext context) {
        // The view is redrawn only when setValue reports success and the view is still open.
        if (setValue(context.getViewer().getLocation().clone(), context.getViewer()) && context.getContainerView().isOpen()) {
            context.getContainerView().updateView();
        }
    }

    @Override
    public String format(Location shown) {
        if (shown == null) {
            return super.format(null);
        }
        // Example: world "arena" at 10.26, 64, -3.72 shows as "arena 10.3, 64.0, -3.7"; a location
        // without a world shows "?" in place of the name.
        return String.format("%s %.1f, %.1f, %.1f", shown.getWorld() == null ? "?" : shown.getWorld().getName(),
                shown.getX(), shown.getY(), shown.getZ());
    }

    /**
     * Which click takes the player's position.
     */
    public enum ActionType {
        /** A left click. */
        CLICK_TO_DEFINE,
        /** A shift-left click, so a plain click cannot move it by mistake. */
        SHIFT_TO_DEFINE
    }
}
