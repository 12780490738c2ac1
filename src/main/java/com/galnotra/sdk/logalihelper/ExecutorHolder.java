/*
 * Holds one single-thread executor that is created lazily. ensureExecutor must run before
 * getExecutor, which returns null until then, and it builds a new executor after a shutdown.
 */
package com.galnotra.sdk.logalihelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The log SDK's one background (daemon) thread, for the token requests. */
public class ExecutorHolder {
    private static final ExecutorHolder INSTANCE = new ExecutorHolder();
    private ExecutorService executor;

    public static ExecutorHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "lilith-log-sdk");
                // A daemon thread does not keep the process alive.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public synchronized ExecutorService getExecutor() {
        return executor;
    }
}
