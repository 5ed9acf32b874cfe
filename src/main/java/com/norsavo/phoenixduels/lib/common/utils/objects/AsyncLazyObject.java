package com.norsavo.phoenixduels.lib.common.utils.objects;

import java.util.concurrent.CompletableFuture;

/**
 * A value made on first request by {@link #initialize()}, which may finish later. Every request
 * until {@link #dispose()} shares the same future.
 */
public abstract class AsyncLazyObject<T> {
    private CompletableFuture<T> future;

    public abstract CompletableFuture<T> initialize() throws Exception;

    /** The value's future, starting initialize() the first time; a failed start is thrown and not kept. */
    public synchronized CompletableFuture<T> get() throws Exception {
        // Synchronized, so two callers never both initialize. If initialize() throws, the field
        // stays null and the next get() tries again. A future that fails later is kept until
        // dispose().
        if (future == null) future = initialize();
        return future;
    }

    /** Sets the value directly, so no initialize() is needed. */
    public synchronized void setInstance(T instance) {
        this.future = CompletableFuture.completedFuture(instance);
    }

    /** Forgets the value; the next get() initializes again. */
    public synchronized void dispose() {
        // Futures already handed out still complete.
        this.future = null;
    }
}
