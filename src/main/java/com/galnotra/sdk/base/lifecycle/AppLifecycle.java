/*
 * Stores only the latest third-party launch in static fields under the class lock. Each notify
 * overwrites both values, which stay null until the first one.
 */
package com.galnotra.sdk.base.lifecycle;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

/**
 * Keeps the latest launch of the game by a third-party app (which app, and what it sent).
 */
public final class AppLifecycle {
    private static LaunchFrom sLaunchFrom;
    private static Bundle sLaunchExtra;

    private AppLifecycle() {
    }

    public static synchronized void notifyLaunchFromThirdParty(LaunchFrom from, Bundle extra) {
        // The whole extra bundle goes to the debug log.
        LLog.d("AppLifecycle", "launch from " + from + ": " + extra);
        sLaunchFrom = from;
        sLaunchExtra = extra;
    }

    public static synchronized LaunchFrom getLaunchFrom() {
        return sLaunchFrom;
    }

    public static synchronized Bundle getLaunchExtra() {
        return sLaunchExtra;
    }
}
