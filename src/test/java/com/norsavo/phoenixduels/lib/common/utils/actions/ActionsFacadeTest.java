/*
 * Runs a YAML action list through ActionsFacade against a player joined on the test server, then
 * compares the messages that player received.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.actions.Actions;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import standin.server.StandInPlayer;

class ActionsFacadeTest {

    /** A settings file's action list, as a menu item or join setting holds it. */
    private static final String SETTINGS = String.join("\n",
            "join-item:",
            "  actions:",
            "    - '[UNKNOWN] skipped'",
            "    - '[MESSAGE] &aHello %player%'",
            "    - '[TITLE] &6Welcome %player%;&7Fight!;5;40;10'");

    @SuppressWarnings("unchecked")
    @Test
    void serializedActionsOfASettingsFileRunInOrderOnThePlayer() throws Exception {
        StandInRun run = StandInRun.get();
        StandInPlayer player = run.server().join("actionsPlayer");
        // Draining first discards whatever the join sent, so the later drain holds only the
        // actions' output.
        player.drainReceived();
        Map<String, Map<String, List<String>>> settings = new Yaml().load(SETTINGS);

        ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getInstance(), settings.get("join-item").get("actions"), player);

        // The [UNKNOWN] entry produced nothing, and the other two kept their order. The & codes
        // became § and %player% became the name. The [TITLE] entry's two text parts, split at ';',
        // appear joined by " / ", while its trailing numeric fields do not appear.
        assertEquals(List.of("§aHello actionsPlayer", "[title] §6Welcome actionsPlayer / §7Fight!"), player.drainReceived());
    }
}
