package com.galnotra.sdk.common.callback;

/**
 * The answer of LilithSDK.initSDKConfig: the parkway config is ready, or failed with its code.
 */
public interface ParkInitCallback {
    void initSuccess();

    void initFail(String code);
}
