/*
 * Receives the progress and result of FauKitServiceFactory.uploadFile; isSucceed is true only when
 * errorCode is 0.
 */
package com.galnotra.sdk.gamekit.fau;

/** Told an upload's progress (0 to 1) and, on the main thread, its result and the file's object URL. */
public interface FauResultCallback {
    void onProgress(float progress);

    void onResult(boolean isSucceed, int errorCode, String objectUrl);
}
