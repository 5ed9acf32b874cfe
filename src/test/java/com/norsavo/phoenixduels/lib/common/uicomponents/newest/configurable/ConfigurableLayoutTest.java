package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.configurations.menus.StatsMenuConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The stats menu's settings (a first-commit settings class) shown by a configurable layout to a
 * player made with a test-only proxy: title, size and items come from the settings, and a click
 * on an item runs that item's actions and moves nothing.
 */
class ConfigurableLayoutTest {
    private final List<String> ranActions = new ArrayList<>();
    private final UiComponents.MenuListener listener = new UiComponents.MenuListener();
    private final Map<Inventory, String> titles = new HashMap<>();
    private Player player;
    private InventoryView openView;

    @BeforeEach
    void setUp() {
        Bukkit.setServer(proxy(Server.class, (name, args) ->
                name.equals("createInventory") ? inventory((InventoryHolder) args[0], (Integer) args[1], (String) args[2]) : null));
        UUID uniqueId = UUID.randomUUID();
        player = proxy(Player.class, (name, args) -> {
            switch (name) {
                case "getUniqueId":
                    return uniqueId;
                case "openInventory":
                    openView = view((Inventory) args[0]);
                    return openView;
                case "getOpenInventory":
                    return openView;
                case "isOnline":
                    return true;
                default:
                    return null;
            }
        });
    }

    private ConfigurableLayout statsMenu() {
        ActionsFactory factory = new ActionsFactory();
        for (String type : new String[]{"MENU", "SOUND"}) {
            factory.registerAction(type, arguments -> new Action(type, arguments) {
                @Override
                public void execute(ActionExecutor executor) {
                    ranActions.add(type + " " + String.join(";", getArguments()));
                }

                @Override
                public String getArgumentsSyntax() {
                    return "<arguments>";
                }
            });
        }
        return new ConfigurableLayout(null, null, new StatsMenuConfiguration(), factory) {
            @Override
            public void onPrepare(ContainerView view) {
            }
        };
    }

    @Test
    void opensWithConfiguredTitleAndItemsAndAClickRunsTheItemActions() {
        statsMenu().open(player);

        Inventory inventory = openView.getTopInventory();
        assertTrue(inventory.getHolder() instanceof ContainerView);
        assertEquals("Your Stats", openView.getTitle());
        assertEquals(54, inventory.getSize());
        assertEquals(Material.PAPER, inventory.getItem(3).getType());
        assertEquals("§aYour Stats", inventory.getItem(3).getItemMeta().getDisplayName());
        assertEquals(Material.NETHER_STAR, inventory.getItem(5).getType());

        InventoryClickEvent click = new InventoryClickEvent(openView, 5, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        listener.onClick(click);

        assertTrue(click.isCancelled());
        assertEquals(List.of("MENU leaderboard", "SOUND UI_BUTTON_CLICK;0.1;1"), ranActions);
    }

    @Test
    void closingEndsTheView() {
        statsMenu().open(player);
        ContainerView view = (ContainerView) openView.getTopInventory().getHolder();
        assertSame(view, UiComponents.getPlayerView(player.getUniqueId()));

        listener.onClose(new InventoryCloseEvent(openView));

        assertNull(UiComponents.getPlayerView(player.getUniqueId()));
        assertTrue(!view.isOpen());
    }

    private Inventory inventory(InventoryHolder holder, int size, String title) {
        Map<Integer, ItemStack> slots = new HashMap<>();
        Inventory inventory = proxy(Inventory.class, (name, args) -> {
            switch (name) {
                case "getHolder":
                    return holder;
                case "getSize":
                    return size;
                case "getItem":
                    return slots.get((Integer) args[0]);
                case "setItem":
                    slots.put((Integer) args[0], (ItemStack) args[1]);
                    return null;
                case "clear":
                    slots.clear();
                    return null;
                default:
                    return null;
            }
        });
        titles.put(inventory, title);
        return inventory;
    }

    private InventoryView view(Inventory top) {
        return proxy(InventoryView.class, (name, args) -> {
            switch (name) {
                case "getTopInventory":
                    return top;
                case "getPlayer":
                    return player;
                case "getTitle":
                    return titles.get(top);
                case "getItem":
                    return top.getItem((Integer) args[0]);
                default:
                    return null;
            }
        });
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("hashCode")) {
                return System.identityHashCode(self);
            }
            if (method.getName().equals("equals")) {
                return self == args[0];
            }
            Object result = answer.answer(method.getName(), args);
            if (result == null && method.getReturnType() == boolean.class) {
                return false;
            }
            return result;
        });
    }
}
