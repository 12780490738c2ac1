package com.galnotra.sdk.common.diagnostic

import android.content.Context

/** The SDK's and the device's facts for a support request, one key:value line each. */
interface DiagnosticInfoProvider {
    fun getSDKInfo(context: Context?): String
}
