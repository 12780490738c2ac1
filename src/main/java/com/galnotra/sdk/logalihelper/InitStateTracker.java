/*
 * Holds one process-wide flag that is set when init ends; volatile lets other threads see it
 * without locking.
 */
package com.galnotra.sdk.logalihelper;

/** Whether the log SDK's init (with or without a token) has finished. */
public class InitStateTracker {
    public static final InitStateTracker tracker = new InitStateTracker();

    private volatile boolean finished;

    public void onInitFinished() {
        finished = true;
    }
}
