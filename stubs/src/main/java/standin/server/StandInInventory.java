// Part of the stand-in server: an inventory of slots with its holder and title.
package standin.server;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;
    private final InventoryType type;

    public StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        if (size <= 0 || (type == InventoryType.CHEST && size % 9 != 0)) throw new IllegalArgumentException("Chest size must be a multiple of 9, got " + size);
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        // Stores the caller's stack itself, so later changes to that stack show in the slot;
        // Bukkit's inventory stores a copy.
        slots[index] = item;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(slots, null);
    }

    public String getTitle() {
        return title;
    }

    public InventoryType getType() {
        return type;
    }
}
