/*
 * Receives the outcome of the log SDK's init, whether it succeeded or failed.
 */
package com.galnotra.sdk.logalihelper.callback;

/** Told the end of the log SDK's init: success, code (0 or -1) and a message. */
public interface AliLoggerSDKInitCallback {
    void onResult(boolean success, int code, String msg);
}
