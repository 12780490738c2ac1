/*
 * Holds one process-wide application context, set by the token request. volatile lets a context
 * set on one thread be seen by readers on other threads, and the value is null until set.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

/** The application context, once the log SDK has been given one. */
public class SdkContextHolder {
    private static final SdkContextHolder INSTANCE = new SdkContextHolder();
    private volatile Context context;

    public static SdkContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
