package com.norsavo.phoenixduels.sdk.api.scheduler;

/**
 * A task handed out by the scheduler.
 */
public interface Task {

    /**
     * Stops the task; a task that has not run yet never runs.
     */
    void cancel();
}
