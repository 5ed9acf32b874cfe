package com.norsavo.phoenixduels.lib.common.utils.objects;

import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Reads one line a player types in chat instead of a chat message. The caller tells the player
 * what to type; the line is not shown in chat.
 */
public final class TextReader {
    /** The word that gives up an answer; the answer is then null. */
    public static final String CANCEL_WORD = "cancel";

    /**
     * One question per player. A new put replaces the one still waiting.
     */
    private static final Map<UUID, Consumer<String>> WAITING = new ConcurrentHashMap<>();
    /**
     * One listener per plug-in. computeIfAbsent registers it once, even when questions come from
     * several threads at the same time.
     */
    private static final Map<ServerPlugin, Listener> LISTENERS = new ConcurrentHashMap<>();

    private TextReader() {
    }

    /**
     * The player's next chat line goes to the answer, on the player's thread (null when they type
     * "cancel"); a new question replaces one still waiting. Leaving the server drops it.
     */
    public static void askForInput(PluginTranslationsProvider provider, Player player, Consumer<String> answer) {
        ServerPlugin plugin = provider.getPlugin();
        LISTENERS.computeIfAbsent(plugin, owner -> {
            Listener listener = new ChatListener(owner);
            owner.getEventBus().registerListener(listener);
            return listener;
        });
        WAITING.put(player.getUniqueId(), answer);
    }

    private static final class ChatListener implements Listener {
        private final ServerPlugin plugin;

        private ChatListener(ServerPlugin plugin) {
            this.plugin = plugin;
        }

        /**
         * LOWEST runs before other handlers, so they see the answered line already cancelled.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent event) {
            Player player = event.getPlayer();
            // Removed rather than read, so a line answers only once. A second chat line goes to
            // chat as normal.
            Consumer<String> answer = WAITING.remove(player.getUniqueId());
            if (answer == null) return;
            event.setCancelled(true);
            String line = event.getMessage().trim();
            String input = line.equalsIgnoreCase(CANCEL_WORD) ? null : line;
            // The chat event runs off the main thread, so the answer goes through the plug-in's
            // scheduler for the player.
            plugin.getScheduler().execute(player, () -> answer.accept(input));
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // Otherwise the question would stay and take the player's first line after rejoining.
            WAITING.remove(event.getPlayer().getUniqueId());
        }
    }
}
