/*
 * Reads and writes boolean flags in a private preferences file, always opened on the context that
 * SDKConfig holds.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig

/**
 * The SDK's own stored flags, on the SDK's context.
 */
object SPUtil {
    private const val SP_NAME = "lilith_sdk_sp"

    /**
     * SDKConfig's context must be set before any call, since a null one throws here.
     */
    private fun prefs() = SDKConfig.getContext()!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs().getBoolean(key, defValue)

    fun put(key: String, value: Boolean) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs().edit().putBoolean(key, value).apply()
    }
}
