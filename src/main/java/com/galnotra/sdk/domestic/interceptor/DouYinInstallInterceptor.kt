/*
 * Sends a one-time install report after the user confirms the agreement. It watches only the
 * AgreementConfirmed state and launches a coroutine in the lifecycle scope. The coroutine waits
 * for the report init params, then fetches an OAID and an attribution string, and uploads both as
 * a log event. Finally it sets a persisted flag, so later runs skip the report.
 */
package com.galnotra.sdk.domestic.interceptor

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.domestic.utils.HumeSDKHelper
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject

class DouYinInstallInterceptor : SDKLifecycleInterceptor {

    private val TAG = "DouYinInstallInterceptor"
    /**
     * The flag is set only after the upload call. Any early return or caught error leaves it
     * false, so the report is tried again on the next AgreementConfirmed.
     */
    private val SP_KEY_DOUYIN_INSTALL = "douyin_install_reported"
    private val observeStates = arrayOf(SDKLifecycle.State.AgreementConfirmed)

    override fun getObserveStates() = observeStates

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        when (data.newState) {
            SDKLifecycle.State.AgreementConfirmed -> {
                startDouYinInstallReport(sdkLifecycle)
            }

            else -> {}
        }
    }

    private fun startDouYinInstallReport(sdkLifecycle: SDKLifecycle) = sdkLifecycle.lifecycleScope.launch {
        val context = SDKConfig.getContext() ?: run {
            LLog.e(TAG, "context is null, cannot report douyin install")
            return@launch
        }
        try {
            val hasReported = SPUtil.getBoolean(SP_KEY_DOUYIN_INSTALL, false)
            // The report is skipped when the channel filter matches this report's key or the flag
            // is already set.
            if (ChannelUtil.isFilter("douyin") || hasReported) {
                LLog.d(TAG, "report filter: douyin. or reported($hasReported), skip douyin install report")
                return@launch
            }

            // 等待上报初始化参数就绪
            ServiceManager.getInstance().get(DAPReportService::class.java)
                    ?.reportContext?.initParamsFlow?.first { it != null }

            // The wait above is skipped if the report service, its context or the flow is missing,
            // because the safe-call chain then yields null. initOaid may suspend during SDK setup,
            // and it returns a blank string when no OAID was obtained.
            val oaidService = ServiceManager.getInstance().get(OaidService::class.java)
            val oaid = oaidService?.initOaid(context)
            if (oaid.isNullOrBlank()) {
                LLog.w(TAG, "oaid is null or blank, cannot report douyin install")
                return@launch
            }

            val attributionEx = HumeSDKHelper.getAttributionExFromApk(context)
            if (attributionEx.isNullOrBlank()) {
                LLog.w(TAG, "attributionEx is null or blank, cannot report douyin install")
                return@launch
            }

            // custom_content is a JSON string with oaid and attribution_ex keys, passed as a
            // single map entry.
            LLog.uploadLogWithRootParams("douyin_install", "", hashMapOf("custom_content" to JSONObject().apply {
                put("oaid", oaid)
                put("attribution_ex", attributionEx)
            }.toString()), false)
            LLog.i(TAG, "DouYin install report success.")
            SPUtil.put(SP_KEY_DOUYIN_INSTALL, true)
        } catch (e: Throwable) {
            LLog.e(TAG, "startDouYinInstallReport error", e)
        }
    }
}
