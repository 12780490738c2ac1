/*
 * Builds a diagnostic text block of newline-separated "key:value" lines covering the SDK version,
 * account, environment, host, network, install and tracking IDs, role, and device. getSDKInfo
 * reads these values from config, the user manager, the HTTPS engine, the tracking service and the
 * device and report utilities, then appends one line per value. A null context yields an empty
 * string. An exception stops further appends, and the text built so far is still returned.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context

import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.report.SDKTrackService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil

/**
 * 用于生成App信息，统一信息输出格式。
 */
class DiagnosticInfoProviderImpl : DiagnosticInfoProvider {
    override fun getSDKInfo(context: Context?): String {
        if (context == null) {
            // Several of the lookups below take the context, so without it nothing is gathered.
            return ""
        }
        return StringBuilder().apply {
            try {
                // All six values are read before the first append, so a throw here leaves the
                // result empty rather than partial.
                val sdkVersion = AppUtils.getSDKVersionName(context)
                val appId = SDKConfig.configParams.appId
                val host = HttpsEngine.getFinalHostUrl()
                val uid = UserManager.getInstance().currentUser?.appUid
                val serverId = UserManager.getInstance().roleInfo.serverId
                val roleId: String = UserManager.getInstance().roleInfo.roleId

                append("sdk_version:$sdkVersion\n")
                // A missing current user makes uid null, which the string template renders
                // literally, e.g. "account:<appId>-null".
                append("account:$appId-$uid\n")
                append("env_id:${SDKConfig.envId}\n")
                append("host:$host\n")
                append("network_type:${DeviceUtils.getNetworkType(context)}\n")
                append("install_id:${AppUtils.getInstallId()}\n")
                // When no tracking service is registered, the line still appears with an empty
                // value instead of "null".
                append("log_session_id:${ServiceManager.instance.get(SDKTrackService::class.java)?.aliLogSessionId ?: ""}\n")
                append("adid:${ReportUtil.ad_id}\n")
                append("afid:${ReportUtil.af_id}\n")
                append("server_id:${serverId}\n")
                append("role_id:${roleId}\n")
                append("device_model:${DeviceUtils.getDeviceModel()}\n")
                append("android_id:${DeviceUtils.getAndroidId(context)}\n")
                append("google_aid:${DeviceUtils.getGoogleAdId(context)}\n")
                append("os_version:${DeviceUtils.getOSVersion()}\n")
                append("oaid:${ReportUtil.getOaIdFromSp(SDKConfig.context)}\n")
                append("channel:${LilithSDK.getInstance().runtimeChannelName}\n")
            } catch (e: Exception) {
                LLog.w("Diagnostic", "getSDKInfo error", e)
            }
        }.toString()
    }


}
