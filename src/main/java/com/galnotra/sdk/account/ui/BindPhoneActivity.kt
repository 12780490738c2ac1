/*
 * Builds its form in code: a phone field, a send button, a code field and a bind button. Both
 * buttons launch coroutines in lifecycleScope, so their work is cancelled when the screen is
 * destroyed. Send asks for a bind-scene code. Bind packs the phone and the code as phone-login
 * parameters and calls the suspending bind from AccountServiceExt, then reports to the observers.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.bind
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.error.getErrCode
import kotlinx.coroutines.launch

/**
 * Binds a phone number to the current user: the number gets a code (no new one inside the
 * resend window), and the code proves the number at the bind. The outcome reaches the observers
 * as onBindFinish and closes the screen.
 */
class BindPhoneActivity : ModalActivity(true) {
    private val accountService: AccountService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val phone = EditText(this).apply {
            setHint(R.string.lilith_sdk_phone_hint)
            // Gives the field a phone-number keyboard.
            inputType = InputType.TYPE_CLASS_PHONE
        }
        val code = EditText(this).apply {
            setHint(R.string.lilith_sdk_code_hint)
            // The code field takes digits only.
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val send = Button(this).apply { setText(R.string.lilith_sdk_send_code) }
        val bind = Button(this).apply { setText(R.string.lilith_sdk_bind_phone) }
        send.setOnClickListener {
            lifecycleScope.launch {
                try {
                    // The number is read when the button is clicked, not when the screen is built.
                    accountService.sendCodeWithCache(phone.text.toString(), SendCodeType.PHONE, SendCodeScene.BIND)
                    Toasts.show(this@BindPhoneActivity, getString(R.string.lilith_sdk_code_sent))
                } catch (e: Exception) {
                    // Any failure, the resend window included, goes to SendCodeErrorHelper, and
                    // the screen stays open.
                    SendCodeErrorHelper.showSendCodeError(this@BindPhoneActivity, e)
                }
            }
        }
        bind.setOnClickListener {
            // The code rides as pass, with scene and code_type naming which code the server should
            // check. toParams adds the type entry from TYPE_PHONE_LOGIN.
            val params = DomesticThirdPartyParams(LoginType.TYPE_PHONE_LOGIN, AuthorizationParams(mapOf(
                "player_id" to phone.text.toString(), "pass" to code.text.toString(),
                "scene" to SendCodeScene.BIND.scene, "code_type" to SendCodeType.PHONE.type)))
            lifecycleScope.launch {
                try {
                    // Suspends until the bind answers. A refusal arrives as an exception and lands
                    // in the catch below.
                    val user = accountService.bind(this@BindPhoneActivity, params)
                    // 0 is the error code reported with a success.
                    LilithSDK.getInstance().notifyBindFinish(true, 0, user, LoginType.TYPE_PHONE_LOGIN)
                } catch (e: Exception) {
                    // The tip falls back to lilith_sdk_bind_fail, while the observers get the
                    // exception's own code.
                    Toasts.show(this@BindPhoneActivity, CommonErrorHelper.getErrorTips(this@BindPhoneActivity, e, R.string.lilith_sdk_bind_fail))
                    LilithSDK.getInstance().notifyBindFinish(false, getErrCode(e), null, LoginType.TYPE_PHONE_LOGIN)
                }
                // This runs inside the coroutine after either branch, so the screen stays open
                // until the bind has answered.
                finish()
            }
        }
        // The vertical order matches the flow: the number and its send button first, then the code
        // and the bind button.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(phone)
            addView(send)
            addView(code)
            addView(bind)
        })
    }
}
