/*
 * Opens a clicked privacy link in the SDK's full-screen browser over the current auth activity,
 * keeping that activity's requested orientation.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.common.util.LLog

/**
 * A privacy entry of the auth page was clicked: the SDK's own browser shows it over the page (the
 * vendor's privacy page is turned off).
 */
class ShanyanOnClickPrivacyListener : OnClickPrivacyListener {
    override fun onPrivacyClick(name: String?, url: String?) {
        LLog.d("Shanyan", "onPrivacyClick: $name, $url")
        // With no current auth activity or an empty url, the click is only logged.
        val activity = ShanyanLoginUI.currentActivity ?: return
        if (url.isNullOrEmpty()) return
        LilithSDK.getInstance().startFullScreenBrowserActivity(activity, url, activity.requestedOrientation)
    }
}
