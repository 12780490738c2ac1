package com.galnotra.sdk.base.taptap;

/** The answer of TapTapUpdateManager.initTap. */
public interface TapTapUpdateCallback {
    void onCallback(boolean succ, int code);
}
