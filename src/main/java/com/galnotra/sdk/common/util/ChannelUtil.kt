package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Report channels that this build filters out: the setting lilith_sdk_report_filter, a
 * comma-separated list of channel names.
 */
object ChannelUtil {
    fun isFilter(channel: String): Boolean {
        val context = SDKConfig.getContext() ?: return false
        val id = context.resources.getIdentifier("lilith_sdk_report_filter", "string", context.packageName)
        if (id == 0) return false
        return context.getString(id).split(',').any { it.trim() == channel }
    }
}
