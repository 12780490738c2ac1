/*
 * Reads the app's ids and keys once, when constructed, and keeps them. A missing setting becomes
 * an empty string and never null, and so does every setting when the context is null.
 * SDKConfig.init replaces the instance made with a null context.
 */
package com.galnotra.sdk.base.config

import android.content.Context

/**
 * The app's SDK ids and keys, read once from its config settings.
 */
class ConfigParmsInfo(context: Context?) {
    val appId: String = value(context, "lilith_sdk_app_id")
    val wechatAppId: String = value(context, "lilith_sdk_wechat_appid")
    val qqAppId: String = value(context, "lilith_sdk_qq_appid")
    val weiboAppKey: String = value(context, "lilith_sdk_weibo_appkey")
    val honorAppId: String = value(context, "lilith_sdk_honor_appid")
    val honorCpId: String = value(context, "lilith_sdk_honor_cpid")
    val weiboRedirectUrl: String = value(context, "lilith_sdk_weibo_redirect_url")

    private fun value(context: Context?, name: String) = AndroidResConfig.getConfigValue(context, name, "") ?: ""
}
