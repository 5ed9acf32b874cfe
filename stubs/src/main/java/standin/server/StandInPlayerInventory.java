// Part of the stand-in server: a player's 41 slots (36 storage, 4 armor, off hand).
package standin.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory implements PlayerInventory {
    private static final int STORAGE = 36;
    private final ItemStack[] slots = new ItemStack[41];
    private final StandInPlayer owner;

    public StandInPlayerInventory(StandInPlayer owner) {
        this.owner = owner;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public StandInPlayer getHolder() {
        return owner;
    }

    @Override
    public synchronized int firstEmpty() {
        for (int index = 0; index < STORAGE; index++) {
            if (isEmpty(slots[index])) return index;
        }
        return -1;
    }

    @Override
    public synchronized void setContents(ItemStack[] items) {
        for (int index = 0; index < slots.length; index++) {
            slots[index] = index < items.length && items[index] != null ? items[index].clone() : null;
        }
    }

    @Override
    public synchronized ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int index = 0; index < slots.length; index++) copy[index] = slots[index] == null ? null : slots[index].clone();
        return copy;
    }

    @Override
    public synchronized void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Tops up similar stacks first, then fills empty storage slots. */
    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int argument = 0; argument < items.length; argument++) {
            ItemStack item = items[argument];
            if (isEmpty(item)) continue;
            int amount = item.getAmount();
            for (int index = 0; index < STORAGE && amount > 0; index++) {
                ItemStack slot = slots[index];
                if (slot == null || !slot.isSimilar(item)) continue;
                int moved = Math.min(amount, slot.getMaxStackSize() - slot.getAmount());
                if (moved <= 0) continue;
                slot.setAmount(slot.getAmount() + moved);
                amount -= moved;
            }
            for (int index = 0; index < STORAGE && amount > 0; index++) {
                if (!isEmpty(slots[index])) continue;
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(amount, item.getMaxStackSize()));
                slots[index] = placed;
                amount -= placed.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(argument, rest);
            }
        }
        return left;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }
}
