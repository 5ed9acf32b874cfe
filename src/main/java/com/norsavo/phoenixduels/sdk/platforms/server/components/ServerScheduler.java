package com.norsavo.phoenixduels.sdk.platforms.server.components;

import com.norsavo.phoenixduels.sdk.api.scheduler.Scheduler;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.ServerUtilities;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * The plug-in's scheduler over the server's scheduler. Delays and periods are in ticks.
 * <p>
 * Tasks bound to an entity or a location run on the thread that owns it. On a regular server
 * that is the main thread, so those tasks run on the global sync scheduler; a task bound to an
 * entity that is gone by the time it runs calls its "retired" callback instead. Region threads
 * (Folia) are detected by {@link #isFolia()}.
 */
public class ServerScheduler implements Scheduler {
    private final Plugin plugin;
    /**
     * A concurrent set, because tasks are added from any thread and one-shot tasks remove
     * themselves when they run.
     */
    private final Set<ServerTask> tasks = ConcurrentHashMap.newKeySet();

    public ServerScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isFolia() {
        return ServerUtilities.isFoliaServer();
    }

    // Global tasks

    @Override
    public Task runSync(Runnable task) {
        return submit(task, false, body -> Bukkit.getScheduler().runTask(plugin, body));
    }

    @Override
    public Task runSync(Runnable task, long delay) {
        return submit(task, false, body -> Bukkit.getScheduler().runTaskLater(plugin, body, delay));
    }

    @Override
    public Task runAsync(Runnable task) {
        return submit(task, false, body -> Bukkit.getScheduler().runTaskAsynchronously(plugin, body));
    }

    public Task runAsync(Runnable task, long delay) {
        return submit(task, false, body -> Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, body, delay));
    }

    @Override
    public Task scheduleSync(Runnable task, long delay, long period) {
        return submit(task, true, body -> Bukkit.getScheduler().runTaskTimer(plugin, body, delay, period));
    }

    @Override
    public Task scheduleAsync(Runnable task, long delay, long period) {
        return submit(task, true, body -> Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, body, delay, period));
    }

    // Tasks bound to an entity

    public Task runSync(Entity entity, Runnable task) {
        return runSync(entity, task, null, 0L);
    }

    public Task runSync(Entity entity, Runnable task, long delay) {
        return runSync(entity, task, null, delay);
    }

    public Task runSync(Entity entity, Runnable task, Runnable retired) {
        return runSync(entity, task, retired, 0L);
    }

    /**
     * Runs the task after the delay, on the entity's thread; when the entity is no longer valid
     * by then, runs retired (if any) instead.
     */
    public Task runSync(Entity entity, Runnable task, Runnable retired, long delay) {
        // The entity is checked when the task runs, not when it is scheduled.
        Runnable bound = () -> {
            if (entity.isValid()) task.run();
            else if (retired != null) retired.run();
        };
        // A delay of 0 or less runs on the next tick, not at once.
        return delay <= 0L ? runSync(bound) : runSync(bound, delay);
    }

    /**
     * Runs the task every period on the entity's thread while the entity is valid; the task is
     * cancelled once the entity is gone.
     */
    public Task scheduleSync(Entity entity, Runnable task, long delay, long period) {
        // A one-slot array lets the lambda cancel its own task; the null check covers a first run
        // that comes before the assignment.
        Task[] self = new Task[1];
        self[0] = scheduleSync(() -> {
            if (entity.isValid()) task.run();
            else if (self[0] != null) self[0].cancel();
        }, delay, period);
        return self[0];
    }

    // Tasks bound to a location

    public Task runSync(Location location, Runnable task) {
        // The location is ignored: here every location belongs to the main thread.
        return runSync(task);
    }

    public Task runSync(Location location, Runnable task, long delay) {
        return runSync(task, delay);
    }

    // Run now when the current thread may, otherwise on the next tick

    public void execute(Runnable task) {
        // Runs inline on the main thread; from any other thread it waits for the next tick, so the
        // caller cannot rely on it having run.
        if (Bukkit.isPrimaryThread()) task.run();
        else runSync(task);
    }

    public void execute(Entity entity, Runnable task) {
        if (isOwnedByCurrentThread(entity)) task.run();
        else runSync(entity, task);
    }

    public void execute(Location location, Runnable task) {
        if (isOwnedByCurrentThread(location)) task.run();
        else runSync(location, task);
    }

    /**
     * Whether the current thread owns the entity, so it may change it now.
     */
    public boolean isOwnedByCurrentThread(Entity entity) {
        // The entity is not consulted, because here the main thread owns every entity.
        return Bukkit.isPrimaryThread();
    }

    public boolean isOwnedByCurrentThread(Location location) {
        return Bukkit.isPrimaryThread();
    }

    /**
     * Teleports the entity on its thread; the future tells whether the teleport succeeded.
     */
    public CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        // An exception from teleport completes the future exceptionally instead of escaping the
        // task.
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Runnable body = () -> {
            try {
                result.complete(entity.teleport(location));
            } catch (RuntimeException ex) {
                result.completeExceptionally(ex);
            }
        };
        if (isOwnedByCurrentThread(entity)) body.run();
        else runSync(entity, body, () -> result.complete(false));
        return result;
    }

    /**
     * Runs the command as the console, on the main thread.
     */
    public void dispatchConsoleCommand(String command) {
        // Safe to call from any thread; from the main thread the command runs at once.
        execute(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
    }

    /**
     * On Folia the respawn event may not place the player, so the action runs once the player has
     * respawned; elsewhere the respawn event does it and nothing is scheduled.
     */
    public void runOnFoliaRespawn(Player player, Runnable action) {
        if (!isFolia()) return;
        // Runs one tick later; when the player is no longer valid by then, the action is dropped.
        runSync(player, action, 1L);
    }

    /**
     * Cancels every task this scheduler handed out that is still pending or repeating.
     */
    public void cancelAll() {
        // Copies the set first, because cancel removes from it during the loop.
        for (ServerTask task : tasks.toArray(new ServerTask[0]))
            task.cancel();
    }

    /**
     * Hands the task to the server's scheduler and keeps it until it has run (one-shot) or is
     * cancelled, so cancelAll reaches every pending task.
     */
    private Task submit(Runnable task, boolean repeating, Function<Runnable, BukkitTask> scheduling) {
        ServerTask serverTask = new ServerTask();
        // Added before scheduling, so a cancelAll that runs meanwhile still reaches the task.
        tasks.add(serverTask);
        // Repeating tasks stay in the set until cancelled. One-shot tasks leave it as they start,
        // so cancelAll never touches a task that has already run.
        Runnable body = repeating ? task : () -> {
            tasks.remove(serverTask);
            task.run();
        };
        serverTask.handle = scheduling.apply(body);
        return serverTask;
    }

    private final class ServerTask implements Task {
        /**
         * Volatile, because cancel may run on a different thread from submit.
         */
        private volatile BukkitTask handle;

        @Override
        public void cancel() {
            tasks.remove(this);
            BukkitTask current = handle;
            if (current != null) current.cancel();
        }
    }
}
