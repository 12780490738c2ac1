/*
 * AliLogTrackInteriorManager marks the install reported only in onSuccess.
 */
package com.galnotra.sdk.logalihelper.base;

/** Told whether a log was taken by its client. */
public interface AliLogerInteriorCallBack {
    void onSuccess();

    void onFailure();
}
