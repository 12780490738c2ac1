/*
 * Holds the SDK's global config in one object: init stores the application context and reads the
 * settings from it, and the other values are set from outside. Until init runs, the context is
 * null and configParams holds only empty strings. Read-only settings come from the manifest's
 * meta-data, and debug comes from a string resource.
 */
package com.galnotra.sdk.base.config

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.parkway.ConfigPair

/**
 * The SDK's config: the app context and settings (set by LilithSDK.init), the env id and the
 * parkway config (set by LilithSDK.initSDKConfig). Read as SDKConfig.INSTANCE.getX() from Java and
 * as SDKConfig.x or SDKConfig.getX() from Kotlin.
 */
object SDKConfig {
    /**
     * The property getters are renamed on the JVM so that they do not clash with the explicit
     * getContext and getConfigParams below, which Java callers use.
     */
    @get:JvmName("contextValue")
    var context: Context? = null
        private set

    @get:JvmName("configParamsValue")
    var configParams: ConfigParmsInfo = ConfigParmsInfo(null)
        private set

    var envId: String = ""

    /** The parkway config in use, once initSDKConfig has loaded it. */
    var parkwayConfig: ConfigPair<ParkWayInfo, ReportJsonInfo>? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        configParams = ConfigParmsInfo(this.context)
    }

    fun getContext(): Context? = context

    fun getConfigParams(): ConfigParmsInfo = configParams

    /** A copy of the app's read-only settings: the meta-data of its manifest (switches are booleans). */
    fun getReadOnlyConfigBundle(): Bundle = Bundle(context?.let {
        it.packageManager.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA).metaData
    } ?: Bundle())

    /** Whether this is a publication (store) build, a read-only setting. */
    fun isPublication(): Boolean = getReadOnlyConfigBundle().getBoolean("lilith_sdk_publication", false)

    fun isDebug(): Boolean = AndroidResConfig.getConfigValue(context, "lilith_sdk_debug", "false").toBoolean()
}
