/*
 * Logs every auth-page action and acts only on a login-button action with code 0, which makes
 * ShanyanLoginUI check the privacy state.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.galnotra.sdk.common.util.LLog

/**
 * The user's actions on the auth page. The SDK's own tip is turned off, so a login attempt with
 * the privacy box unchecked shows the UI delegate's alert instead.
 */
class ShanyanActionListener : ActionListener {
    override fun onAction(type: Int, code: Int, message: String?) {
        LLog.d("Shanyan", "onAction: $type, $code, $message")
        if (type == ActionListener.TYPE_LOGIN_BUTTON && code == 0) {
            ShanyanLoginUI.ensurePrivacyState()
        }
    }
}
