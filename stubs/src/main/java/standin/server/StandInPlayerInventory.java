// Part of the stand-in server: a player's 41 slots (36 storage, 4 armor, off hand).
package standin.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Holds every slot in one array behind the object's lock; firstEmpty and addItem search only the
 * storage indexes 0 to 35.
 */
public class StandInPlayerInventory implements PlayerInventory {
    private static final int STORAGE = 36;
    private final ItemStack[] slots = new ItemStack[41];
    private final StandInPlayer owner;
    private volatile int heldItemSlot;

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
        // Items past the 41st are dropped without complaint here, whereas Bukkit's server throws
        // IllegalArgumentException when the array is longer than the inventory.
        for (int index = 0; index < slots.length; index++) {
            slots[index] = index < items.length && items[index] != null ? items[index].clone() : null;
        }
    }

    @Override
    public synchronized ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        // The copies are clones, so editing a returned stack leaves the slot unchanged here,
        // unlike the server, whose contents are mirrors of the stored stacks.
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

    /** Boots, leggings, chestplate and helmet (slots 36 to 39). */
    @Override
    public synchronized ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        for (int index = 0; index < 4; index++) armor[index] = slots[STORAGE + index];
        return armor;
    }

    /** Slot 40; air when empty. */
    @Override
    public synchronized ItemStack getItemInOffHand() {
        return slots[40] != null ? slots[40] : new ItemStack(Material.AIR);
    }

    /** The held hotbar slot's item; air when empty. */
    @Override
    public synchronized ItemStack getItemInHand() {
        return slots[heldItemSlot] != null ? slots[heldItemSlot] : new ItemStack(Material.AIR);
    }

    @Override
    public synchronized void setItemInHand(ItemStack item) {
        slots[heldItemSlot] = item;
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /** Selects a hotbar slot, 0 to 8. */
    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.heldItemSlot = slot;
    }

    @Override
    public org.bukkit.event.inventory.InventoryType getType() {
        return org.bukkit.event.inventory.InventoryType.PLAYER;
    }
}
