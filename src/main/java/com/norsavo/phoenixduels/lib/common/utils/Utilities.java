package com.norsavo.phoenixduels.lib.common.utils;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.utils.version.ClassNMSLoader;
import com.norsavo.phoenixduels.lib.common.utils.version.VersionUtils;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * What the plug-in's code shares while it is enabled: the version's NMS implementation, the
 * thread pools for work off the server thread, and the ids of the players online.
 */
public final class Utilities {
    /** Ids of the online players; made by enable() and kept current by join and quit events. */
    private static Set<UUID> ONLINE_PLAYERS;

    /**
     * All set by enable() and null again after disable(); isInitialized() looks only at
     * nmsFactory.
     */
    private static NMSFactory nmsFactory;
    private static ThreadPoolExecutor asyncService;
    private static ScheduledExecutorService schedulerService;
    private static Listener onlinePlayersListener;
    private static ServerPlugin plugin;

    private Utilities() {
    }

    /**
     * Loads the NMS implementation of the running server version and starts the thread pools.
     * Throws when the version has no implementation.
     */
    public static void enable(ServerPlugin plugin) {
        // The factory is loaded and initialised before any field is set, so if this throws nothing
        // has been enabled.
        NMSFactory factory = ClassNMSLoader.load(NMSFactory.class);
        if (factory == null) {
            throw new IllegalStateException("No NMS implementation for server version " + VersionUtils.extractNMSVersion());
        }
        factory.init(plugin);

        Utilities.plugin = plugin;
        nmsFactory = factory;
        // A concurrent set, so it can be read from other threads while join and quit events change
        // it.
        ONLINE_PLAYERS = ConcurrentHashMap.newKeySet();
        // The queue has no bound, so tasks wait in it rather than start threads past the 2 core
        // ones, and none are refused.
        asyncService = new ThreadPoolExecutor(2, Math.max(4, Runtime.getRuntime().availableProcessors()), 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threads("PhoenixDuels-Async"));
        // Core threads also end after 60 seconds idle, so an unused pool holds no threads.
        asyncService.allowCoreThreadTimeOut(true);
        schedulerService = new ScheduledThreadPoolExecutor(1, threads("PhoenixDuels-Scheduler"));

        onlinePlayersListener = new Listener() {
            // LOWEST on join and MONITOR on quit make the player count as online for every other
            // handler of either event.
            @EventHandler(priority = EventPriority.LOWEST)
            public void onJoin(PlayerJoinEvent event) {
                ONLINE_PLAYERS.add(event.getPlayer().getUniqueId());
            }

            @EventHandler(priority = EventPriority.MONITOR)
            public void onQuit(PlayerQuitEvent event) {
                ONLINE_PLAYERS.remove(event.getPlayer().getUniqueId());
            }
        };
        plugin.getEventBus().registerListener(onlinePlayersListener);
    }

    /** Stops the thread pools (running tasks may finish) and forgets everything enable() made. */
    public static void disable() {
        // Unregistered first, while plugin is still set, so no later event reaches the set cleared
        // below.
        if (onlinePlayersListener != null) plugin.getEventBus().unregisterListener(onlinePlayersListener);
        // Queued tasks still run and new ones are refused; this call does not wait for them.
        if (asyncService != null) asyncService.shutdown();
        if (schedulerService != null) schedulerService.shutdown();
        onlinePlayersListener = null;
        asyncService = null;
        schedulerService = null;
        nmsFactory = null;
        ONLINE_PLAYERS = null;
        plugin = null;
    }

    public static boolean isInitialized() {
        return nmsFactory != null;
    }

    public static NMSFactory getNMSFactory() {
        return Objects.requireNonNull(nmsFactory, "Utilities not enabled");
    }

    /** A pool for work off the server thread (a ThreadPoolExecutor). */
    public static ExecutorService getAsyncService() {
        return Objects.requireNonNull(asyncService, "Utilities not enabled");
    }

    /** Runs delayed checks off the server thread, e.g. timeouts. */
    public static ScheduledExecutorService getSchedulerService() {
        return Objects.requireNonNull(schedulerService, "Utilities not enabled");
    }

    private static ThreadFactory threads(String name) {
        // One counter per pool, so thread names run "PhoenixDuels-Async-1", "-2" and so on. Daemon
        // threads do not keep the JVM running.
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
