/*
 * Single-method callback that hands a call's outcome back as one string.
 */
package com.galnotra.sdk;

/**
 * Answers a call with its string result.
 */
public interface CommonResultCallback {
    void onResult(String result);
}
