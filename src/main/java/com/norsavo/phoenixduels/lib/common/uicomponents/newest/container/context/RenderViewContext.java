package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One drawing of a view: items placed here go into the view's inventory, and a click consumer
 * given with an item answers clicks on its slot until the next drawing.
 */
public class RenderViewContext {
    private final ContainerView containerView;

    public RenderViewContext(ContainerView containerView) {
        this.containerView = containerView;
    }

    public ContainerView getContainerView() {
        return containerView;
    }

    public Player getViewer() {
        return containerView.getViewer();
    }

    /**
     * Places an item at a raw slot; slots outside the chest are ignored.
     */
    public void setSlot(int slot, ItemStack item, Consumer<ClickViewContext> consumer) {
        // Also rejects a view that has no inventory yet. The upper bound keeps the consumer array
        // index valid, because that array has one entry per slot.
        if (slot < 0 || containerView.getInventory() == null || slot >= containerView.getInventory().getSize()) {
            return;
        }
        containerView.getInventory().setItem(slot, item);
        // A null consumer clears the handler left on this slot by an earlier drawing, so clicks
        // there do nothing.
        containerView.getConsumers()[slot] = consumer;
    }

    /**
     * Places an item at a column and row, both counted from 1.
     */
    public void setSlot(int x, int y, ItemBuilder item) {
        setSlot(x, y, item, null);
    }

    public void setSlot(int x, int y, ItemBuilder item, Consumer<ClickViewContext> consumer) {
        // A column and row that fall off the chest become a raw slot outside it, and the check
        // above drops them.
        setSlot(InventoryUtil.getPositionRaw(x, y), item.build(), consumer);
    }

    public void setSlot(int slot, ItemBuilder item, Consumer<ClickViewContext> consumer) {
        setSlot(slot, item.build(), consumer);
    }

    /**
     * Places the same item in every slot of the compound.
     */
    public void setSlot(SlotCompound slots, ItemBuilder item, Consumer<ClickViewContext> consumer) {
        // Built once, and the same stack is placed in every slot of the compound.
        ItemStack built = item.build();
        for (int slot : slots.asArray()) {
            setSlot(slot, built, consumer);
        }
    }
}
