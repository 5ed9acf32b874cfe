package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * The menu framework's switch: while enabled, its listener routes the clicks, drags and closes of
 * menu inventories (those held by a {@link ContainerView}) to their layouts, and hands the next
 * chat line of a player asked for a value to whoever asked.
 */
public final class UiComponents {
    /**
     * Concurrent maps because the chat event reads PENDING_INPUTS off the main thread.
     */
    private static final Map<UUID, ContainerView> PLAYER_VIEWS = new ConcurrentHashMap<>();
    private static final Map<UUID, Consumer<String>> PENDING_INPUTS = new ConcurrentHashMap<>();
    private static ServerPlugin plugin;
    private static MenuListener listener;

    private UiComponents() {
    }

    /**
     * Registers the menu listener for the plug-in; enabling again first disables.
     */
    public static synchronized void enable(ServerPlugin owner) {
        // Disabling first keeps a single listener registered. A second one would handle every
        // event twice.
        if (listener != null) {
            disable();
        }
        plugin = owner;
        listener = new MenuListener();
        Bukkit.getPluginManager().registerEvents(listener, owner.getOriginal());
    }

    /**
     * Closes every open menu, forgets pending chat questions and unregisters the listener.
     */
    public static synchronized void disable() {
        // A copy, so closing views may change the map while it is walked.
        for (ContainerView view : new ArrayList<>(PLAYER_VIEWS.values())) {
            Player viewer = view.getViewer();
            if (viewer != null && viewer.isOnline()) {
                viewer.closeInventory();
            }
            // Runs for offline viewers too, so every view's container gets its close.
            view.getContainer().close(view);
        }
        PLAYER_VIEWS.clear();
        PENDING_INPUTS.clear();
        if (listener != null) {
            HandlerList.unregisterAll(listener);
        }
        listener = null;
        plugin = null;
    }

    public static boolean isEnabled() {
        return listener != null;
    }

    /**
     * The plug-in the framework is enabled for, or null.
     */
    public static ServerPlugin getPlugin() {
        return plugin;
    }

    /**
     * The menu view the player has open, or null.
     */
    public static ContainerView getPlayerView(UUID uniqueId) {
        return PLAYER_VIEWS.get(uniqueId);
    }

    public static void setPlayerView(UUID uniqueId, ContainerView view) {
        PLAYER_VIEWS.put(uniqueId, view);
    }

    /**
     * Forgets the player's view, if it is still this one.
     */
    public static void removePlayerView(UUID uniqueId, ContainerView view) {
        // The two-argument remove leaves a newer view in place when an older one closes late.
        PLAYER_VIEWS.remove(uniqueId, view);
    }

    /**
     * Hands the player's next chat line (kept out of the chat) to the consumer, on the server's
     * main thread; a later question replaces an unanswered one.
     */
    public static void awaitInput(Player player, Consumer<String> answer) {
        // put replaces an unanswered consumer, which then never runs.
        PENDING_INPUTS.put(player.getUniqueId(), answer);
    }

    public static boolean isAwaitingInput(Player player) {
        return PENDING_INPUTS.containsKey(player.getUniqueId());
    }

    public static void cancelInput(Player player) {
        PENDING_INPUTS.remove(player.getUniqueId());
    }

    private static ContainerView viewOf(InventoryHolder holder) {
        return holder instanceof ContainerView ? (ContainerView) holder : null;
    }

    private static void report(String what, Throwable error) {
        // While the framework is disabled the error is dropped.
        if (plugin != null) {
            plugin.getLogger().error("Menu " + what + " failed", error);
        }
    }

    /**
     * The inventory, chat and quit events of the menus.
     */
    public static class MenuListener implements Listener {

        /**
         * A click in a menu never moves an item: it is cancelled when it is in the menu itself,
         * when it would move an item into or out of the menu, or when the view cancels clicks in the
         * player's own inventory too; then the slot's own click action or else the layout gets it.
         */
        @EventHandler(priority = EventPriority.LOW)
        public void onClick(InventoryClickEvent event) {
            ContainerView view = viewOf(event.getInventory().getHolder());
            if (view == null) {
                return;
            }
            // Raw slots 0 to topSize-1 are the menu. Clicks outside the window have negative raw
            // slots.
            int topSize = event.getInventory().getSize();
            boolean inMenu = event.getRawSlot() >= 0 && event.getRawSlot() < topSize;
            // Shift-clicking in the player's inventory moves items into the menu, and collecting
            // to cursor can gather from it. Both are cancelled even below the menu.
            if (inMenu || view.isCancelOnOtherInventoryClick() || event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                    || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
            }
            // Clicks by non-players, or on an inventory the view has replaced, stay cancelled as
            // above but reach no handler.
            if (!(event.getWhoClicked() instanceof Player) || view.getInventory() != event.getInventory()) {
                return;
            }
            try {
                // A slot drawn with its own click action answers the click itself, even in a
                // layout whose onClick handles its other slots without the base routing.
                ClickViewContext click = new ClickViewContext(view, event);
                Consumer<ClickViewContext>[] consumers = view.getConsumers();
                int rawSlot = event.getRawSlot();
                // consumers is indexed by raw slot. Slots past its end, including the player's
                // inventory, go to the layout.
                if (rawSlot >= 0 && rawSlot < consumers.length && consumers[rawSlot] != null) {
                    consumers[rawSlot].accept(click);
                } else {
                    view.getContainer().onClick(click);
                }
            } catch (RuntimeException ex) {
                // Cancelled again because the handler may have let the click through before it
                // failed.
                event.setCancelled(true);
                report("click", ex);
            }
        }

        @EventHandler(priority = EventPriority.LOW)
        public void onDrag(InventoryDragEvent event) {
            ContainerView view = viewOf(event.getInventory().getHolder());
            if (view == null) {
                return;
            }
            int topSize = event.getInventory().getSize();
            // Any dragged slot in the menu cancels the whole drag. Drags only in the player's
            // inventory pass unless the view cancels those too. Drags never reach the layout.
            for (int slot : event.getRawSlots()) {
                if (slot < topSize || view.isCancelOnOtherInventoryClick()) {
                    event.setCancelled(true);
                    return;
                }
            }
        }

        /**
         * Closing ends the view (an inventory the view replaced on reopening is ignored).
         */
        @EventHandler(priority = EventPriority.MONITOR)
        public void onClose(InventoryCloseEvent event) {
            // Runs at MONITOR, after every other close handler.
            ContainerView view = viewOf(event.getInventory().getHolder());
            if (view == null || view.getInventory() != event.getInventory()) {
                return;
            }
            try {
                view.getContainer().close(view);
            } catch (RuntimeException ex) {
                report("close", ex);
            }
        }

        /**
         * LOWEST runs first, so later chat handlers see the line already cancelled.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent event) {
            Player player = event.getPlayer();
            // remove rather than get claims the answer atomically, so it is used once even if two
            // lines arrive together.
            Consumer<String> answer = PENDING_INPUTS.remove(player.getUniqueId());
            if (answer == null) {
                return;
            }
            event.setCancelled(true);
            String message = event.getMessage();
            // The message is read here on the chat thread. The consumer runs later through the
            // scheduler.
            Runnable task = () -> {
                try {
                    answer.accept(message);
                } catch (RuntimeException ex) {
                    report("chat input", ex);
                }
            };
            if (plugin != null) {
                plugin.getScheduler().runSync(player, task);
            } else {
                // Without a plugin there is no scheduler, so the consumer runs on the chat thread.
                task.run();
            }
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onQuit(PlayerQuitEvent event) {
            HumanEntity player = event.getPlayer();
            // Otherwise an open question would catch the player's first line after rejoining.
            PENDING_INPUTS.remove(player.getUniqueId());
            ContainerView view = PLAYER_VIEWS.get(player.getUniqueId());
            if (view != null) {
                view.getContainer().close(view);
            }
        }
    }
}
