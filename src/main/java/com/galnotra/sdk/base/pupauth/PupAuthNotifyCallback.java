/*
 * PupAuthManager calls it on the main thread with the user's uid as a decimal string.
 */
package com.galnotra.sdk.base.pupauth;

/** Told when the SDK's real-name authorization pop-up is ready to be shown. */
public interface PupAuthNotifyCallback {
    void onReadyShow(String s);
}
