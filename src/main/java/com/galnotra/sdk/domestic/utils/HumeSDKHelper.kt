/*
 * Opens the installed APK as a zip archive and reads one text entry with surrounding whitespace
 * trimmed. A missing entry gives null, and any I/O error is logged as a warning and also gives
 * null.
 */
package com.galnotra.sdk.domestic.utils

import android.content.Context
import com.galnotra.sdk.common.util.LLog
import java.util.zip.ZipFile

/**
 * Reads the Douyin attribution value that the distribution channel writes into the APK.
 */
object HumeSDKHelper {
    private const val TAG = "HumeSDKHelper"
    private const val ENTRY_ATTRIBUTION_EX = "META-INF/attribution_ex"

    /** The text of the installed APK's META-INF/attribution_ex entry, or null when it has none. */
    fun getAttributionExFromApk(context: Context): String? = try {
        // use closes the zip file and the reader on every path, including when the entry is
        // absent.
        ZipFile(context.applicationInfo.sourceDir).use { apk ->
            apk.getEntry(ENTRY_ATTRIBUTION_EX)?.let { entry ->
                apk.getInputStream(entry).bufferedReader().use { it.readText().trim() }
            }
        }
    } catch (e: Exception) {
        LLog.w(TAG, "read attribution_ex from apk error", e)
        null
    }
}
