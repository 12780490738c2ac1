package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig

/**
 * Report channels that this build filters out: the read-only setting lilith_sdk_report_filter,
 * channel names separated by commas.
 */
object ChannelUtil {
    fun isFilter(channel: String): Boolean =
        SDKConfig.getReadOnlyConfigBundle().getString("lilith_sdk_report_filter", "")
            .split(',').any { it.trim() == channel }
}
