/*
 * One eager singleton through which strategies reach the app context and settings held by
 * SDKConfig, the internal observer bus and one shared ThreadManager. Context and settings are read
 * on each call, so before SDKConfig.init the context is null and every setting is empty.
 */
package com.galnotra.sdk.base;

import android.content.Context;

import com.galnotra.sdk.base.config.ConfigParmsInfo;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/**
 * The SDK's runtime as its strategies see it: the app context, its settings, the internal
 * observers and the worker threads.
 */
public class SDKRuntime {
    private static final SDKRuntime INSTANCE = new SDKRuntime();
    private final ThreadManager mThreadManager = new ThreadManager();

    public static SDKRuntime getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return SDKConfig.INSTANCE.getContext();
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    /**
     * Registering the same observer again only moves it to the new priority.
     */
    public void addObserver(BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }
}
