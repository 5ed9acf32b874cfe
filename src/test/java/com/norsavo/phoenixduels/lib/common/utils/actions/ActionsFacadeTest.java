package com.norsavo.phoenixduels.lib.common.utils.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.lib.common.utils.actions.common.ActionBarAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.ActionPlaceholders;
import com.norsavo.phoenixduels.lib.common.utils.actions.common.TitleAction;
import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ActionsFacadeTest {

    /** A settings file's action list, as a menu item or join setting holds it. */
    private static final String SETTINGS = String.join("\n",
            "join-item:",
            "  actions:",
            "    - '[UNKNOWN] skipped'",
            "    - '[ACTION_BAR] &aQueued for %player%; good luck'",
            "    - '[TITLE] &6Welcome %player%;&7Fight!;5;40;10'",
            "    - '[TITLE] &cNo times'");

    /** What the player received, in order. */
    private final List<String> received = new ArrayList<>();

    /** A test-only player that records action bar texts and titles. */
    private final Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getName": return "Steve";
                    case "sendActionBar": received.add("bar " + args[0]); return null;
                    case "sendTitle": received.add("title " + args[0] + "|" + args[1] + "|" + args[2] + "|" + args[3] + "|" + args[4]); return null;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });

    private final ServerPlugin plugin = new ServerPlugin(new JavaPlugin() {
    }) {
        @Override
        public PluginConfiguration getConfiguration() {
            return null;
        }

        @Override
        public ServerEventBus getEventBus() {
            return null;
        }
    };

    @SuppressWarnings("unchecked")
    @Test
    void serializedActionsOfASettingsFileRunInOrderOnThePlayer() {
        Map<String, Map<String, List<String>>> settings = new Yaml().load(SETTINGS);
        ActionPlaceholders placeholders = (text, target) -> text.replace("%player%", target.getName());
        ActionsFactory factory = new ActionsFactory();
        factory.registerAction("ACTION_BAR", arguments -> new ActionBarAction(arguments, placeholders));
        factory.registerAction("TITLE", arguments -> new TitleAction(arguments, placeholders));

        ActionsFacade.executeSerializedActions(factory, plugin, settings.get("join-item").get("actions"), player);

        assertEquals(List.of(
                "bar §aQueued for Steve; good luck",
                "title §6Welcome Steve|§7Fight!|5|40|10",
                "title §cNo times||10|70|20"), received);
    }
}
