/*
 * Pairs an env's parkway and report configs with their fetch time and source; toTyped turns the
 * raw text pair into the parsed one.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

/**
 * The parkway and report configs of an env, when they were fetched (-1: not from the network)
 * and where they came from.
 */
data class ConfigPair<P, R>(
    val parkwayConfig: P,
    val reportConfig: R,
    val timestamp: Long,
    val source: String
)

/** The raw configs parsed, or null where there are none or they are not JSON objects. */
fun ConfigPair<String, String>?.toTyped(): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
    val raw = this ?: return null
    return runCatching {
        // A failure while building either config turns the whole pair into null; timestamp and
        // source pass through unchanged.
        ConfigPair(ParkWayInfo(raw.parkwayConfig), ReportJsonInfo(raw.reportConfig), raw.timestamp, raw.source)
    }.getOrNull()
}
