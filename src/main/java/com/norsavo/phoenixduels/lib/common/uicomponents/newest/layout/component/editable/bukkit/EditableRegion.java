/*
 * Builds a Region from two left clicks, each taking the clicking player's current position. The
 * first click only stores firstCorner and redraws, so format shows the pending marker. The second
 * click clears that state and checks that both corners share a world; if they do, it passes a new
 * Region to setValue, and it redraws either way.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import org.bukkit.Location;

/**
 * A box of blocks set in two clicks: the first left click marks one corner at the player's
 * position, the next one the opposite corner, which makes the region.
 */
public class EditableRegion extends EditableObject<Region> {
    /**
     * The corner waiting for its partner; null when no corner is pending. It is held on the
     * component rather than per viewer, and format reads it.
     */
    private Location firstCorner;

    public EditableRegion(SlotCompound slot, ComponentData data, Region value) {
        super(slot, data, value);
        bindActions();
    }

    public EditableRegion(SlotCompound slot, ComponentData data, MutableData<Region> value) {
        super(slot, data, value);
        bindActions();
    }

    private void bindActions() {
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Set a corner at your position"), context -> {
            Location position = context.getViewer().getLocation().clone();
            if (firstCorner == null) {
                firstCorner = position;
                tell(context.getViewer(), "§eFirst corner set. Go to the opposite corner and click again.");
                context.getContainerView().updateView();
                return;
            }
            Location first = firstCorner;
            // Cleared before the world check, so a mismatch discards the first corner and the next
            // click starts over.
            firstCorner = null;
            // Compares the World objects by reference.
            if (first.getWorld() != position.getWorld()) {
                tell(context.getViewer(), "§cBoth corners must be in the same world.");
            } else {
                setValue(new Region(first, position), context.getViewer());
            }
            context.getContainerView().updateView();
        });
    }

    @Override
    public String format(Region shown) {
        // A pending first corner replaces the value in the display until the second click.
        if (firstCorner != null) {
            return "§7(first corner set)";
        }
        if (shown == null) {
            return super.format(null);
        }
        // Example: a region whose minimum is 1.4, 60, -8.6 and maximum 12, 70, 3 shows "1, 60, -9
        // → 12, 70, 3", each coordinate rounded to a whole number.
        return String.format("%.0f, %.0f, %.0f → %.0f, %.0f, %.0f",
                shown.getMinimumPosition().getX(), shown.getMinimumPosition().getY(), shown.getMinimumPosition().getZ(),
                shown.getMaximumPosition().getX(), shown.getMaximumPosition().getY(), shown.getMaximumPosition().getZ());
    }
}
