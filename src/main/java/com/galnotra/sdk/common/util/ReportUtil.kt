/*
 * Keeps the device's OAID in a private preferences file so later reports can read it back. The two
 * attribution id fields live only in memory and start empty.
 */
package com.galnotra.sdk.common.util

import android.content.Context

/**
 * Device ids that the SDK's reports carry.
 */
object ReportUtil {
    private const val SP_NAME = "lilith_sdk_report"
    private const val KEY_OAID = "oaid"

    /** The attribution SDKs' device ids (adid, afid); empty, as no attribution SDK runs in this build. */
    var ad_id: String = ""
    var af_id: String = ""

    fun putOaId(context: Context?, oaId: String) {
        context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putString(KEY_OAID, oaId)?.apply()
    }

    /**
     * A null context and a missing key both give an empty string, never null.
     */
    fun getOaIdFromSp(context: Context?): String =
        context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.getString(KEY_OAID, "") ?: ""
}
