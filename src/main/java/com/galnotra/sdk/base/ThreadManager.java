/*
 * Holds one cached thread pool for short tasks: it reuses idle threads and starts new ones,
 * without a bound, when all are busy.
 */
package com.galnotra.sdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker threads: short tasks (decoding, small I/O) run on a shared pool.
 */
public class ThreadManager {
    private final ExecutorService mShortTaskExecutor = Executors.newCachedThreadPool();

    public ExecutorService getShortTaskExecutor() {
        return mShortTaskExecutor;
    }
}
