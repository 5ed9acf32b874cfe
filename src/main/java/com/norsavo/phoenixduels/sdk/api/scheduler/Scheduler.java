package com.norsavo.phoenixduels.sdk.api.scheduler;

/**
 * Runs tasks on the server's main thread (sync) or off it (async). Delays and periods are in
 * server ticks (20 a second).
 */
public interface Scheduler {

    Task runSync(Runnable task);

    /**
     * A delay of 20 runs the task about one second later.
     */
    Task runSync(Runnable task, long delay);

    /**
     * The returned Task cancels the run if it has not started.
     */
    Task runAsync(Runnable task);

    /**
     * Runs the task on the main thread after the delay, then every period, until it is cancelled.
     */
    Task scheduleSync(Runnable task, long delay, long period);

    /**
     * Runs the task off the main thread after the delay, then every period, until it is cancelled.
     */
    Task scheduleAsync(Runnable task, long delay, long period);
}
