package com.norsavo.phoenixduels.lib.common.utils.inventory;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu drawn by {@link #setup}: items placed by column (x, 1 to 9) and row (y, from 1),
 * each with what a click on it does. Items cannot be taken out of it.
 */
public abstract class CustomInventory {
    /** The open menus' holders, by the inventory they hold, so clicks find their menu. */
    private static final Map<Inventory, Holder> OPEN = new ConcurrentHashMap<>();
    /**
     * One click listener per plugin, shared by all its menus.
     */
    private static final Map<ServerPlugin, Listener> LISTENERS = new ConcurrentHashMap<>();

    @Getter
    protected final ServerPlugin plugin;
    @Getter
    private final String name;
    @Getter
    private final int rows;
    /** The inventory being drawn by setup() and the click actions of its slots. */
    private Inventory drawing;
    private Map<Integer, Consumer<InventoryClickEvent>> drawingActions;
    private final Map<Integer, Consumer<InventoryClickEvent>> actions = new ConcurrentHashMap<>();

    public CustomInventory(ServerPlugin plugin, String name, int rows) {
        this.plugin = plugin;
        this.name = name;
        this.rows = rows;
        // Registered only by the first menu made for a plugin.
        LISTENERS.computeIfAbsent(plugin, owner -> {
            Listener listener = new ClickListener();
            owner.getEventBus().registerListener(listener);
            return listener;
        });
    }

    /** Draws the menu into the inventory for the player. */
    public abstract void setup(Player player, Inventory inventory);

    public void open(Player player) {
        open(player, new Holder(this));
    }

    /** Opens a new inventory of this menu, held by the given holder, and draws it. */
    public void open(Player player, InventoryHolder holder) {
        // The inventory holds rows * 9 slots.
        Inventory inventory = Bukkit.createInventory(holder, rows * 9, name);
        // Only a Holder is put in OPEN, and the listener looks up clicks only there.
        if (holder instanceof Holder) {
            ((Holder) holder).inventory = inventory;
            OPEN.put(inventory, (Holder) holder);
        }
        // Drawn before opening, so the player sees the finished menu.
        draw(player, inventory);
        player.openInventory(inventory);
    }

    /** Draws the menu again, on the player's thread, in the inventory the player has open. */
    public void updateInventorySync(Player player) {
        // Runs on the player's thread. It redraws only if the player's top inventory is still one
        // of this menu's.
        plugin.getScheduler().execute(player, () -> {
            Inventory inventory = player.getOpenInventory().getTopInventory();
            if (OPEN.get(inventory) != null && OPEN.get(inventory).menu == this) draw(player, inventory);
        });
    }

    /**
     * setItem draws through the drawing fields, so this is synchronized to allow one draw at a
     * time per menu.
     */
    private synchronized void draw(Player player, Inventory inventory) {
        Holder holder = OPEN.get(inventory);
        // Each open inventory has its holder's own actions, so two players on one menu keep
        // separate clicks.
        drawingActions = holder != null ? holder.actions : actions;
        inventory.clear();
        // Clears the actions of the previous draw, so none are left on slots that are now empty.
        drawingActions.clear();
        drawing = inventory;
        setup(player, inventory);
    }

    public void setItem(int x, int y, ItemStack item, Consumer<InventoryClickEvent> onClick) {
        // x 1 and y 1 give slot 0; x 9 and y 2 give 17. This works only while setup() draws, when
        // drawing is set.
        int slot = (y - 1) * 9 + (x - 1);
        drawing.setItem(slot, item);
        // A null action clears one left from earlier in this draw.
        if (onClick != null) drawingActions.put(slot, onClick);
        else drawingActions.remove(slot);
    }

    public void setItem(int x, int y, ItemBuilder item, Consumer<InventoryClickEvent> onClick) {
        setItem(x, y, item.build(), onClick);
    }

    public void setItem(int x, int y, ItemStack item) {
        setItem(x, y, item, null);
    }

    /** Puts the item in every slot of the last row. */
    public void fillBottomBorder(ItemStack item) {
        for (int x = 1; x <= 9; x++) setItem(x, rows, item);
    }

    /** What holds an open inventory of a menu; the menu's pages count from 1. */
    public static class Holder implements InventoryHolder {
        private final CustomInventory menu;
        private Inventory inventory;
        private final Map<Integer, Consumer<InventoryClickEvent>> actions = new ConcurrentHashMap<>();
        @Getter
        @Setter
        private int currentPage = 1;

        public Holder(CustomInventory menu) {
            this.menu = menu;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /** A holder that keeps which page of the menu is shown. */
    public static class PaginationWrapper extends Holder {
        public PaginationWrapper(CustomInventory menu) {
            super(menu);
        }
    }

    private static final class ClickListener implements Listener {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            // Looked up by the top inventory, so clicks in the player's own inventory under a menu
            // are also cancelled.
            Holder holder = OPEN.get(event.getView().getTopInventory());
            if (holder == null) return;
            // Nothing moves in or out of a menu, also not by shift-clicks from below.
            event.setCancelled(true);
            // Actions run only for clicks on the menu's own slots.
            if (event.getClickedInventory() != event.getView().getTopInventory()) return;
            // For the top inventory, the raw slot equals the menu slot computed by setItem.
            Consumer<InventoryClickEvent> action = holder.actions.get(event.getRawSlot());
            if (action != null) action.accept(event);
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            // Dropped on close, so closed menus do not stay in OPEN.
            OPEN.remove(event.getInventory());
        }
    }
}
