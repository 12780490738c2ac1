/*
 * Runs on the caller's coroutine scope, launching the two requests for each endpoint as async
 * children of it. A result is stamped with the current time as the moment of the network fetch. On
 * total failure the caller receives the last endpoint's actual exception, or
 * GetParkwayConfigException when there was nothing to try.
 */
package com.galnotra.sdk.parkway

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 从网络获取原始配置（轮训节点方案）。
 *
 * 在每个节点上并发请求 parkway 和 report 配置。
 * 只要某个节点两个配置都成功就立即返回；
 * 否则尝试下一个节点，直至所有节点均失败。
 */
internal suspend fun CoroutineScope.fetchRawConfig(
    isForeign: Boolean,
    isFarlight: Boolean,
    parkwayRemoteConfigManager: ParkwayRemoteConfigManager,
    envId: String
): ConfigPair<String, String> {
    val endpoints = ParkwayEndpoint.getEndpointList(isForeign, isFarlight)
    // Only the most recent endpoint's outcomes are kept, and only for building the final error.
    var lastResult: Pair<Result<String>, Result<String>>? = null
    for (baseUrl in endpoints) {
        val parkwayDeferred = async {
            parkwayRemoteConfigManager.fetchParkwayConfig(
                baseUrl,
                envId
            )
        }
        val reportDeferred = async {
            parkwayRemoteConfigManager.fetchReportConfig(
                baseUrl,
                envId
            )
        }
        // Wrapping await keeps one failed request from escaping the loop, so the next endpoint can
        // still be tried.
        val parkwayResult = parkwayDeferred.runCatching { await() }
        val reportResult = reportDeferred.runCatching { await() }
        lastResult = Pair(parkwayResult, reportResult)
        val parkwayRaw = parkwayResult.getOrNull()
        val reportRaw = reportResult.getOrNull()
        if (parkwayRaw != null && reportRaw != null) {
            return ConfigPair(parkwayRaw, reportRaw, System.currentTimeMillis(), "network")
        }
    }
    // Here at least one result failed, since two successes would have returned. For example, if
    // the last endpoint failed only on report, the report exception is the one thrown.
    lastResult?.let { (parkwayResult, reportResult) ->
        // 抛出最后一个节点的详细错误
        parkwayResult.getOrThrow()
        reportResult.getOrThrow()
    }
    // This line is reached only when the endpoint list was empty and no request was made.
    throw GetParkwayConfigException("-2", "no result")
}
