/*
 * A singleton SDKTrackService that forwards to the log helpers. The session id is read from
 * LogConfigSettingHelper on each access, parameters come from ParametersHelper, and client logs go
 * to AliLogerLocalParmsCenter as SLS Log entries.
 */
package com.galnotra.sdk.report

import android.content.Context
import com.aliyun.sls.android.producer.Log
import com.galnotra.sdk.base.report.SDKTrackService
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper
import com.galnotra.sdk.logalihelper.helper.ParametersHelper
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter

/**
 * The host layer's reports: the parameters the game server and the game's own SLS logging need,
 * the game's client logs, and the session id of the SDK's logs.
 */
object LLHReport : SDKTrackService {
    override val aliLogSessionId: String
        get() = LogConfigSettingHelper.getInstance().logSessionId

    /** The device's and the app's parameters together. */
    fun getGameServerReportParams(context: Context?): Map<String, String> =
        getSLSTagParam(context) + getSLSCommonParam()

    fun getSLSTagParam(context: Context?): Map<String, String> =
        ParametersHelper.getInstance().getTagParams(context)

    /**
     * Null values become empty strings so the result fits Map<String, String>; on a key shared
     * with the tag params, getGameServerReportParams keeps this map's value.
     */
    fun getSLSCommonParam(): Map<String, String> =
        ParametersHelper.getInstance().commonParams.mapValues { it.value ?: "" }

    /** Sends the game's event, with its tags as fields, to the client log channel. */
    fun sendClientLog(event: String, tags: Map<String, String>) {
        val log = Log()
        // event_name is put first, then each tag in the map's iteration order.
        log.putContent("event_name", event)
        tags.forEach { (key, value) -> log.putContent(key, value) }
        AliLogerLocalParmsCenter.getInstance().sendClientLog(log)
    }
}
