/*
 * loadConfig does its work on an IO coroutine: it starts the ad id fetch, reads the local config,
 * and fetches and parses the raw pair only when the local one is stale. It caches raw text that
 * parsed, waits for the ad id, then hands the result to SDKConfig and the callback on the main
 * thread. The fetch methods turn every failure into GetParkwayConfigException, whose code becomes
 * initFail's argument.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches an env's parkway and report configs from a parkway node.
 */
class ParkwayRemoteConfigManager {

    fun fetchParkwayConfig(baseUrl: String, envId: String): String = fetch("$baseUrl/config", envId)

    fun fetchReportConfig(baseUrl: String, envId: String): String = fetch("$baseUrl/report", envId)

    /**
     * Each call either returns the body or throws GetParkwayConfigException: open and I/O failures
     * give code "-1", and any status but 200 gives the status itself, so 404 becomes "404" and
     * even 204 is a failure.
     */
    private fun fetch(url: String, envId: String): String {
        val connection = try {
            // envId is form-encoded into the query, so "a b" is sent as env_id=a+b.
            URL(url + "?env_id=" + URLEncoder.encode(envId, "UTF-8")).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw GetParkwayConfigException("-1", e.toString())
        }
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            val code = connection.responseCode
            // This exception is not an IOException, so it passes the catch below unchanged, while
            // finally still disconnects.
            if (code != 200) throw GetParkwayConfigException(code.toString(), "HTTP $code from $url")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            throw GetParkwayConfigException("-1", e.toString())
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private const val TAG = "ParkwayRemoteConfig"
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms.
         */
        private const val MAX_AGE_MS = 24 * 60 * 60 * 1000L

        /**
         * Loads the env's config into SDKConfig.parkwayConfig: the local one while it is fresh,
         * else the network's (kept in the raw cache), else the stale local one. Answers on the
         * main thread, once the Google ad id is fetched: initSuccess, or initFail with the last node's
         * error code.
         */
        @JvmStatic
        fun loadConfig(envId: String, isForeign: Boolean, isFarlight: Boolean, callback: ParkInitCallback) {
            val localManager = ParkwayLocalConfigManager()
            CoroutineScope(Dispatchers.IO).launch {
                // The app info read at initSuccess carries the ad id, which is fetched only off the main thread.
                val adId = async { DeviceUtils.fetchGoogleAdId(SDKConfig.context) }
                val local = localManager.getLocalConfig(envId)
                // A timestamp of -1 marks a config not from the network, so it is never fresh; one
                // fetched 25 hours ago is 90,000,000 ms old, over the limit, and triggers a fetch.
                val fresh = local != null && local.timestamp >= 0 &&
                        System.currentTimeMillis() - local.timestamp < MAX_AGE_MS
                val result = if (fresh) Result.success(local!!) else runCatching {
                    val raw = supervisorScope { fetchRawConfig(isForeign, isFarlight, ParkwayRemoteConfigManager(), envId) }
                    val typed = raw.toTyped() ?: throw GetParkwayConfigException("-3", "config is not JSON")
                    // Raw text is cached only after it parsed, so an unparsable answer never
                    // replaces the cache.
                    localManager.putRawCache(envId, raw)
                    typed
                }.recoverCatching { e ->
                    LLog.w(TAG, "fetch config of $envId fail", e)
                    // On failure a stale or non-network local config still wins; the error reaches
                    // initFail only when there is no local config.
                    local ?: throw e
                }
                adId.await()
                withContext(Dispatchers.Main) {
                    result.onSuccess {
                        LLog.i(TAG, "config of $envId from ${it.source}")
                        SDKConfig.parkwayConfig = it
                        callback.initSuccess()
                    }.onFailure {
                        // Exceptions other than GetParkwayConfigException report "-1".
                        callback.initFail((it as? GetParkwayConfigException)?.code ?: "-1")
                    }
                }
            }
        }
    }
}
