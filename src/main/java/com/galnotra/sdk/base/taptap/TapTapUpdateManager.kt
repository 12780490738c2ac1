package com.galnotra.sdk.base.taptap

import android.content.Context
import android.content.pm.PackageManager

/**
 * Updates through the TapTap store: usable when the TapTap app is installed on the device.
 */
object TapTapUpdateManager {
    private const val TAPTAP_PACKAGE = "com.taptap"

    /** Answers (true, 0) when TapTap is installed, else (false, -1). */
    fun initTap(context: Context, callback: TapTapUpdateCallback) {
        val installed = try {
            context.packageManager.getPackageInfo(TAPTAP_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        callback.onCallback(installed, if (installed) 0 else -1)
    }
}
