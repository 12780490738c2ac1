/*
 * Runs one authorize-then-login or authorize-then-bind attempt behind a modal loading screen and
 * reports the outcome to the caller. onCreate reads the result receiver, bind flag, login type and
 * optional one-key token from the intent, then a lifecycle-bound coroutine builds account params,
 * either from the token or through AccountService.authorize, and passes them to doBind or doLogin.
 * Outcomes leave through onLoginSuccess, onLoginFail, onLoginBind or onSwitchAccount, each sending
 * a Bundle to the receiver; only the first two also set the activity result.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import androidx.lifecycle.lifecycleScope
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.authorize
import com.galnotra.sdk.account.bind
import com.galnotra.sdk.account.loginOrRegister
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.suspendCall
import com.galnotra.sdk.core.async.toCallResult
import kotlinx.coroutines.launch

/**
 * 通过 AccountService 完成第三方授权、登录或绑定，并通过 ResultReceiver 回传结果。
 */
@NotifyLifeCycle
class PerformLoginActivity : ModalActivity(false),
    AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Null when the intent has no ResultReceiver; every send uses a safe call, so results then
     * reach the caller only through setResult.
     */
    private var resultReceiver: ResultReceiver? = null
    private val accountService: AccountService by inject()

    companion object {
        private const val TAG = "PerformLoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_loading)

        // Read as a plain Parcelable and cast with as?, so a missing or differently typed extra
        // leaves resultReceiver null instead of throwing.
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver
        val isBind = intent.getBooleanExtra("isBind", false)
        val loginType = intent.getSerializableExtra("loginType") as? LoginType
        val oneKeyLoginToken = intent.getStringExtra("oneKeyLoginToken")

        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            // Without a login type there is nothing to authorize, so the activity closes without
            // sending any result.
            if (loginType == null) {
                finish()
                return@launch
            }
            // A null result means authorization already failed, showed its error and finished the
            // activity, so nothing more runs.
            // A one-key login's authorization is the carrier's token that it brings.
            val params = oneKeyLoginToken?.let { oneKeyParams(loginType, it) } ?: thirdPartyAuth(loginType, isBind) ?: return@launch
            if (isBind) {
                doBind(params)
            } else {
                doLogin(params)
            }
        }
    }

    /**
     * Puts the token into a fixed player_id/pass pair so one-key login reaches loginOrRegister or
     * bind in the same DomesticThirdPartyParams shape as an authorized login.
     */
    private fun oneKeyParams(loginType: LoginType, token: String): IAccountParams =
        DomesticThirdPartyParams(loginType, AuthorizationParams(mapOf("player_id" to "one_key", "pass" to token)))

    private suspend fun thirdPartyAuth(
        loginType: LoginType,
        isBind: Boolean
    ): IAccountParams? {
        val authParams: AuthorizationParams = try {
            // The authorize call runs inside AuthorizeFunnel.run, tagged "bind" or "login" from
            // isBind; an exception escaping it lands in the catch below.
            AuthorizeFunnel.run(if (isBind) "bind" else "login", loginType) {
                accountService.authorize(
                    context = this@PerformLoginActivity,
                    loginType = loginType
                ).suspendCall()
            }
        } catch (e: Exception) {
            // 授权失败，使用统一的错误处理逻辑
            ThirdPartyAuthErrorHelper.showAuthFail(this@PerformLoginActivity, e, loginType)
            // 授权失败直接结束 Activity
            finish()
            return null
        }
        return DomesticThirdPartyParams(loginType, authParams)
    }

    private suspend fun doLogin(params: IAccountParams) {
        val user = try {
            accountService
                .loginOrRegister(this@PerformLoginActivity, params)
                .suspendCall()
        } catch (e: Exception) {
            // 交由 LoginErrorHelper 统一处理错误
            LoginErrorHelper.handleLoginError(
                this@PerformLoginActivity,
                e,
                params,
                { onLoginSuccess(it) },
                { onLoginFail(it) },
                { onLoginBind(it) },
                { onSwitchAccount(it) },
                { onLoginFail(it) }
            )
            // The helper gets all outcome callbacks, with onLoginFail in two slots, so it decides
            // which result is reported; returning keeps onLoginSuccess from also running.
            return
        }
        onLoginSuccess(user)
    }

    private suspend fun doBind(params: IAccountParams) {
        try {
            // The bind call's return value is not used; success is read back from getCurrentUser
            // afterwards.
            accountService.bind(this@PerformLoginActivity, params)
        } catch (e: Exception) {
            // 统一使用 BindErrorHelper 处理错误并显示对话框
            BindErrorHelper.showBindFail(
                context = this@PerformLoginActivity,
                exception = e,
                params = params,
                onSwitchAccount = { reason ->
                    onSwitchAccount(reason)
                }
            )
            // On this path the activity sends a result and finishes only if BindErrorHelper calls
            // onSwitchAccount.
            return
        }
        // 绑定成功，获取当前用户信息并回调
        val user = accountService.getCurrentUser()
        if (user != null) {
            onLoginSuccess(user)
        } else {
            // A bind that succeeds with no current user is reported as a failure carrying code
            // 10021011.
            onLoginFail(GeneralException(10021011, "bind success but user is null"))
        }
    }

    private fun onLoginSuccess(user: User) {
        val bundle = Bundle().apply {
            putSerializable("user", user)
        }
        // The same "user" bundle goes to the receiver and into the activity result, so both kinds
        // of caller get it.
        resultReceiver?.send(Activity.RESULT_OK, bundle)
        setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
        finish()
    }

    private fun onLoginFail(e: Throwable) {
        // toCallResult turns the Throwable into the errCode and errMsg that become the bundle
        // keys.
        val result = e.toCallResult()
        val bundle = Bundle().apply {
            putInt("errCode", result.errCode)
            putString("errMsg", result.errMsg)
        }
        resultReceiver?.send(Activity.RESULT_CANCELED, bundle)
        setResult(Activity.RESULT_CANCELED, Intent().putExtras(bundle))
        finish()
    }

    private fun onLoginBind(e: GeneralException) {
        val result = e.toCallResult()
        val bundle = Bundle().apply {
            putInt("errCode", result.errCode)
            putString("errMsg", result.errMsg)
        }
        // Only the receiver is told; this neither sets the activity result nor finishes.
        resultReceiver?.send(Activity.RESULT_CANCELED, bundle)
    }

    private fun onSwitchAccount(e: Throwable) {
        val bundle = Bundle().apply {
            // The reason e is not put into the bundle; the caller sees only errCode -11 with
            // RESULT_CANCELED.
            putInt("errCode", -11)
        }
        resultReceiver?.send(Activity.RESULT_CANCELED, bundle)
        finish()
    }
}
