/*
 * Maps a failed authorization's error code to a toast. The three strategy codes get fixed texts,
 * and any other code gets the common tip, with lilith_sdk_third_auth_fail as the fallback.
 */
package com.galnotra.sdk.account.ui

import android.content.Context
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.error.getErrCode

/** Tips for a third party's authorization that failed. */
object ThirdPartyAuthErrorHelper {
    fun showAuthFail(context: Context, e: Throwable, loginType: LoginType) {
        val tips = when (getErrCode(e)) {
            // The strategies' codes for a cancel, a refusal and an app that is not installed.
            -20 -> context.getString(R.string.lilith_sdk_third_auth_canceled)
            -21 -> context.getString(R.string.lilith_sdk_third_auth_denied)
            -22 -> context.getString(R.string.lilith_sdk_third_app_not_installed)
            else -> CommonErrorHelper.getErrorTips(context, e, R.string.lilith_sdk_third_auth_fail)
        }
        // An empty tip shows no toast. Nothing else happens here, so the caller decides what
        // follows.
        if (tips.isNotEmpty()) Toasts.show(context, tips)
    }
}
