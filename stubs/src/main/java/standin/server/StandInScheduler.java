// Part of the stand-in server: the scheduler. Sync tasks run on the server thread when their
// tick comes (the console advances ticks); async tasks run on a thread pool after their delay
// in ticks, one tick counted as 50 ms.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks wait in a list that tick() scans under that list's lock, while async ones go to a
 * four-thread pool.
 */
public class StandInScheduler implements BukkitScheduler {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> pending = new ArrayList<>();
    private final ScheduledExecutorService async = new ScheduledThreadPoolExecutor(4, runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextTick;
        private volatile boolean cancelled;
        private ScheduledFuture<?> future;

        private Task(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.nextTick = currentTick + Math.max(delay, sync ? 1 : 0);
        }

        private void run() {
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable t) {
                LOGGER.log(Level.WARNING, "Task #" + id + " of " + plugin.getName() + " threw an exception", t);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
        }
    }

    /**
     * Advances one tick and runs the sync tasks that are due, in the order they were scheduled.
     */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (pending) {
            currentTick++;
            pending.removeIf(task -> task.cancelled);
            for (Task task : pending) {
                if (task.nextTick <= currentTick) due.add(task);
            }
            due.sort(Comparator.comparingLong((Task task) -> task.nextTick).thenComparingInt(task -> task.id));
            for (Task task : due) {
                if (task.period > 0) task.nextTick = currentTick + task.period;
                else pending.remove(task);
            }
        }
        for (Task task : due) task.run();
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /**
     * Neither this nor async checks that the plug-in is enabled, while Bukkit's scheduler throws
     * IllegalPluginAccessException for a disabled one.
     */
    private BukkitTask sync(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, true, delay, period);
        synchronized (pending) {
            pending.add(task);
        }
        return task;
    }

    private BukkitTask async(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, false, delay, period);
        if (period > 0) {
            task.future = async.scheduleAtFixedRate(task::run, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        } else {
            task.future = async.schedule(task::run, delay * 50, TimeUnit.MILLISECONDS);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return sync(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return sync(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return sync(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return async(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return async(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return async(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (pending) {
            // Only sync tasks still in the pending list are found, so a plug-in's async tasks keep
            // running, unlike Bukkit, which cancels them too.
            for (Task task : pending) {
                if (task.plugin == plugin) task.cancel();
            }
        }
    }

    public void shutdown() {
        async.shutdownNow();
    }
}
