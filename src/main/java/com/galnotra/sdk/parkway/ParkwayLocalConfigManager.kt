/*
 * Loads the parkway and report configuration strings for an environment from local storage only,
 * trying the SharedPreferences string cache first, then the older serialized-object cache, then
 * bundled asset files. A source counts only when both halves are present. Otherwise the next
 * source is tried. putRawCache writes the string form under the same keys that getRawCache reads
 * back.
 */
package com.galnotra.sdk.parkway

import android.content.Context
import android.content.SharedPreferences

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ObjectSaveUtil
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

import kotlin.LazyThreadSafetyMode

class ParkwayLocalConfigManager {

    companion object {
        const val TAG = "ParkwayLocalConfigManager"
    }

    /**
     * The context is re-read from SDKConfig on every access and may be null. Every reader below
     * then returns null, and putRawCache does nothing.
     */
    private val context: Context? get() = SDKConfig.getContext()

    /**
     * The preferences are opened on first access and kept for this instance, including a null
     * result if no context existed at that moment.
     */
    private val cacheSp: SharedPreferences? by lazy(LazyThreadSafetyMode.NONE) {
        context?.getSharedPreferences("parkway_config", Context.MODE_PRIVATE)
    }

    /**
     * 统一加载本地配置，按优先级降级：
     * 1. 新原始字符串缓存
     * 2. 旧对象序列化缓存（兼容老版本）
     * 3. 原始字符串 assets
     */
    fun getLocalConfig(envId: String): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
        // A later source is consulted only when the earlier one yields null. For example, a raw
        // cache holding the parkway string but no report string falls through to the legacy cache.
        return getRawCache(envId).toTyped()
            ?: getLegacyCache(envId)
            ?: getRawAssetConfig(envId).toTyped()
    }

    /**
     * 尝试从旧版序列化缓存中读取。
     */
    fun getLegacyCache(envId: String): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
        val ctx = context ?: return null
        return runCatching {
            // A stored object of the wrong type becomes null through as?, while exceptions from
            // reading are caught below, logged and turned into null.
            val parkwayConfig = ObjectSaveUtil.readObject(ctx, "parkway_info_${envId}") as? ParkWayInfo
            val reportConfig = ObjectSaveUtil.readObject(ctx, "report_json_info_${envId}") as? ReportJsonInfo
            if (parkwayConfig != null && reportConfig != null) {
                // A timestamp of -1 marks a source with no known fetch time, as the asset path
                // also does.
                ConfigPair(parkwayConfig, reportConfig, -1L, "legacy cache")
            } else null
        }.onFailure {
            LLog.e(TAG, "get legacy cache fail", it)
        }.getOrNull()
    }

    /**
     * 获取新版本字符串缓存
     */
    fun getRawCache(envId: String): ConfigPair<String, String>? {
        val sp = cacheSp ?: return null
        val parkwayRaw = sp.getString("$envId.parkway.json", null)
        val reportRaw = sp.getString("$envId.report.json", null)
        // If the timestamp key is missing, the value defaults to -1, matching the other local
        // sources.
        val timestamp = sp.getLong("$envId.timestamp", -1)
        // A cache holding only one of the two strings is treated as absent.
        return if (parkwayRaw != null && reportRaw != null) {
            ConfigPair(parkwayRaw, reportRaw, timestamp, "raw cache")
        } else null
    }

    /**
     * 存储新版本字符串缓存
     */
    fun putRawCache(envId: String, config: ConfigPair<String, String>) {
        val sp = cacheSp ?: return
        // All three keys go through one editor, so the pair and its timestamp are applied
        // together, asynchronously.
        sp.edit()
            .putString("$envId.parkway.json", config.parkwayConfig)
            .putString("$envId.report.json", config.reportConfig)
            .putLong("$envId.timestamp", config.timestamp)
            .apply()
    }

    private fun getRawAssetConfig(envId: String): ConfigPair<String, String>? {
        val ctx = context ?: return null
        val parkwayJson = readTextAssetOrNull(ctx, "${envId}.json")
        val reportJson = readTextAssetOrNull(ctx, "${envId}_report.json")
        return if (parkwayJson != null && reportJson != null) {
            ConfigPair(parkwayJson, reportJson, -1L, "raw asset")
        } else null
    }

    /**
     * A missing asset or a read error yields null instead of throwing, and use closes the reader
     * in both cases.
     */
    private fun readTextAssetOrNull(context: Context, name: String): String? {
        return runCatching {
            context.assets.open(name).bufferedReader().use { reader ->
                reader.readText()
            }
        }.getOrNull()
    }

}
