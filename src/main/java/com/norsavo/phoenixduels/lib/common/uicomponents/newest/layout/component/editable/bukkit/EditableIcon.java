package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An icon: a left click with an item on the cursor makes a single copy of that item the icon
 * (the cursor keeps its item). The component shows the icon itself.
 */
public class EditableIcon extends EditableObject<ItemStack> {

    public EditableIcon(SlotCompound slot, ComponentData data, ItemStack value) {
        super(slot, data, value);
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Set the item on your cursor"), context -> {
            ItemStack cursor = context.getCursor();
            // An empty cursor is refused with a message and the icon keeps its current value, so a
            // click can never clear the icon.
            if (cursor == null || cursor.getType() == Material.AIR) {
                tell(context.getViewer(), "§cHold the new icon on your cursor and click here.");
                return;
            }
            // Cloned before the amount is changed so the cursor stack keeps its count: a cursor of
            // 16 gives an icon of 1 and still holds 16.
            ItemStack icon = cursor.clone();
            icon.setAmount(1);
            if (setValue(icon, context.getViewer())) {
                context.getContainerView().updateView();
            }
        });
    }

    @Override
    public String format(ItemStack shown) {
        // Shows the material's enum name; a null icon falls back to the parent's text.
        return shown == null ? super.format(null) : shown.getType().name();
    }

    @Override
    protected VirtualItem getRenderItem(RenderViewContext context) {
        // The item for the cursor is picked up in the player's own inventory, so a view with an
        // icon lets those clicks through.
        context.getContainerView().setCancelOnOtherInventoryClick(false);
        ItemStack icon = getValue();
        VirtualItem item = super.getRenderItem(context);
        if (icon != null && icon.getType() != Material.AIR) {
            // The parent's lore may be null, and an empty list is used in its place.
            List<String> lore = item.getLore() == null ? new ArrayList<>() : item.getLore();
            item.withItem(icon).withDisplayName(t(getData().getTitle())[0]).withLore(lore);
        }
        return item;
    }
}
