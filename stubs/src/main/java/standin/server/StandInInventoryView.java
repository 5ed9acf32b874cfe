// Part of the stand-in server: what a player has open, a top inventory above their own. Raw
// slots number the top first, then the player's storage rows, then the hotbar, as on a server.
package standin.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventoryView implements InventoryView {
    private final StandInPlayer player;
    private final Inventory top;

    public StandInInventoryView(StandInPlayer player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public StandInPlayer getPlayer() {
        return player;
    }

    /**
     * The bottom inventory's slot for a raw slot past the top: rows 9..35 first, then 0..8.
     */
    private int bottomSlot(int rawSlot) {
        int index = rawSlot - top.getSize();
        return index < 27 ? index + 9 : index - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        // A negative raw slot, as outside the window, reaches the top inventory here; Bukkit's
        // view gives null.
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : getBottomInventory().getItem(bottomSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else getBottomInventory().setItem(bottomSlot(rawSlot), item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public String getTitle() {
        return top instanceof StandInInventory ? ((StandInInventory) top).getTitle() : "Inventory";
    }
}
