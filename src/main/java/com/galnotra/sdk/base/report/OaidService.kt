/*
 * Offers the OAID lookup both with a callback and as a suspending call.
 */
package com.galnotra.sdk.base.report

import android.content.Context
import com.galnotra.sdk.CommonResultCallback

/**
 * Gets the device's OAID; "" when there is none.
 */
interface OaidService {
    fun initOaid(context: Context, callback: CommonResultCallback)

    suspend fun initOaid(context: Context): String
}
