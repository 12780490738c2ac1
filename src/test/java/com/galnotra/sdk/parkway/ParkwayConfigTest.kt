/*
 * Covers where the parkway config comes from. The first test reads ParkwayLocalConfigManager
 * directly: a raw cache entry beats serialized legacy cache files, which beat the bundled assets.
 * The second test loads through the remote manager against SdkServer. When the primary node lacks
 * the config it falls back to the backup node and writes the result to the raw cache. A later load
 * then needs no node.
 */
package com.galnotra.sdk.parkway

import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdkserver.SdkServer
import java.io.File
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class ParkwayConfigTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = SdkServer.start()

    /** Runs LilithSDK's config load for envId and returns "ok" or "fail:<code>". */
    private fun load(envId: String): String {
        var answer: String? = null
        ParkwayRemoteConfigManager.loadConfig(envId, false, false, object : ParkInitCallback {
            override fun initSuccess() { answer = "ok" }
            override fun initFail(code: String) { answer = "fail:$code" }
        })
        // Drives queued work until either callback has set the answer.
        idleUntil { answer != null }
        return answer!!
    }

    @Test
    fun localOrderIsRawCacheThenLegacyCacheThenAssets() {
        val manager = ParkwayLocalConfigManager()
        assertEquals("raw asset", manager.getLocalConfig("2001")!!.source)
        // Legacy entries are Java-serialized objects in files named by key prefix and envId.
        for ((key, value) in mapOf("parkway_info_2001" to ParkWayInfo("{}"), "report_json_info_2001" to ReportJsonInfo("{}"))) {
            ObjectOutputStream(File(app.filesDir, key).outputStream()).use { it.writeObject(value) }
        }
        assertEquals("legacy cache", manager.getLocalConfig("2001")!!.source)
        // A raw cache entry carries a timestamp and a source tag, and both come back unchanged.
        manager.putRawCache("2001", ConfigPair("{\"a\":1}", "{}", 5L, "network"))
        val config = manager.getLocalConfig("2001")!!
        assertEquals("raw cache" to 5L, config.source to config.timestamp)
        assertEquals("{\"a\":1}", config.parkwayConfig.json)
    }

    @Test
    fun fetchFallsBackToTheBackupNodeAndLandsInTheRawCache() {
        // Only the backup node has the config, while the primary has just the report, so success
        // proves the fallback.
        server.store["parkway-backup/config/fallback_env"] = "{\"k\":\"v\"}"
        server.store["parkway-backup/report/fallback_env"] = "{}"
        server.store["parkway/report/fallback_env"] = "{}"
        assertEquals("ok", load("fallback_env"))
        assertEquals("network", SDKConfig.parkwayConfig!!.source)
        assertEquals("{\"k\":\"v\"}", ParkwayLocalConfigManager().getRawCache("fallback_env")!!.parkwayConfig)
        // Now fresh in the raw cache: the next load needs no node.
        server.store.remove("parkway-backup/config/fallback_env")
        assertEquals("ok", load("fallback_env"))
    }
}
