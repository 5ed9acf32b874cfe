/*
 * Checks that LegacyEventsListener.onBlockExplode passes a Bukkit BlockExplodeEvent to the
 * server's PluginManager as a LegacyBlockExplodeEvent and carries the listener's changes back to
 * the original event. Reflection proxies build a Server whose only answer is a PluginManager, and
 * that manager edits any legacy event handed to callEvent. Bukkit's static server is set inside
 * the test and cleared after it.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_21_R1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyBlockExplodeEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LegacyEventsListenerTest {

    @AfterEach
    void reset() {
        // Bukkit keeps the server in a static field, so clearing it keeps this proxy server from
        // reaching later tests.
        Bukkit.setServer(null);
    }

    @Test
    void legacyListenersChangeTheServersEvent() {
        Block kept = proxy(Block.class, (proxy, method, args) -> null);
        // A listener of the Legacy event protects one block and cancels the explosion.
        PluginManager plugins = proxy(PluginManager.class, (proxy, method, args) -> {
            if (method.getName().equals("callEvent") && args[0] instanceof LegacyBlockExplodeEvent) {
                LegacyBlockExplodeEvent legacy = (LegacyBlockExplodeEvent) args[0];
                legacy.blockList().removeIf(block -> block == kept);
                legacy.setCancelled(true);
            }
            return null;
        });
        // Every Server method except getPluginManager returns null, so the listener can reach the
        // server only through this plugin manager.
        Bukkit.setServer(proxy(Server.class, (proxy, method, args) -> method.getName().equals("getPluginManager") ? plugins : null));
        List<Block> blocks = new ArrayList<>(List.of(kept, proxy(Block.class, (proxy, method, args) -> null)));
        BlockExplodeEvent event = new BlockExplodeEvent(null, blocks);

        new LegacyEventsListener().onBlockExplode(event);

        assertTrue(event.isCancelled());
        // Two blocks went in and the listener removed `kept` by identity. One block left shows
        // that the legacy event's list held the same Block objects and that the removal reached
        // the original event.
        assertEquals(1, event.blockList().size());
    }

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
