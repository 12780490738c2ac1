package com.galnotra.sdk.base.strategy.minipro;

/** Told the mini program's result: the app's code and the extra data the mini program gave back. */
public interface MiniProgramCallback {
    void onResult(int code, String extraData);
}
