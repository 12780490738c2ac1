/*
 * Builds the ordered node base URLs from the host HttpsEngine gives when called; the fetch methods
 * append /config or /report to each.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.network.HttpsEngine

/**
 * The parkway config nodes, tried in order: the main node, then its backup. Both are on the
 * SDK's host, which serves every area and publisher.
 */
object ParkwayEndpoint {
    fun getEndpointList(isForeign: Boolean, isFarlight: Boolean): List<String> {
        val host = HttpsEngine.getFinalHostUrl()
        return listOf("$host/parkway", "$host/parkway-backup")
    }
}
